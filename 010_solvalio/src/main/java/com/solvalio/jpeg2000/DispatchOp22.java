/*
 * A BitstreamWriter.WriteOp bound to its owning writer, whose write ignores the source array and
 * offset and returns at once.
 */
package com.solvalio.jpeg2000;

import com.solvalio.pdf.image.decode.DecodeException;

final class DispatchOp22 extends BitstreamWriter.WriteOp {
  final BitstreamWriter owner;

  DispatchOp22(BitstreamWriter bitstreamWriter, int keepPrevious, int skipCount) {
    owner = bitstreamWriter;
    bitstreamWriter.super(keepPrevious, skipCount);
  }

  @Override
  void write(byte[] src, int srcOffset) throws DecodeException {
  }
}
