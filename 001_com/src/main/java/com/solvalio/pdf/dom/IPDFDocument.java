package com.solvalio.pdf.dom;

public interface IPDFDocument {
}
