/*
 * Stand-in for the PDFNet conversion SDK, which no registry serves: conversion options, which the
 * code creates with their defaults.
 */
package com.pdftron.pdf;

public class SVGConvertOptions {
}
