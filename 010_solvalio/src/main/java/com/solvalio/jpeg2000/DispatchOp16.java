/*
 * A BitstreamWriter.WriteOp tied to its owning writer, whose write passes the source array and
 * offset straight to handleOp16.
 */
package com.solvalio.jpeg2000;

import com.solvalio.pdf.image.decode.DecodeException;

final class DispatchOp16 extends BitstreamWriter.WriteOp {
  final BitstreamWriter owner;

  DispatchOp16(BitstreamWriter bitstreamWriter, int keepPrevious, int skipCount) {
    owner = bitstreamWriter;
    bitstreamWriter.super(keepPrevious, skipCount);
  }

  @Override
  void write(byte[] src, int srcOffset) throws DecodeException {
    owner.handleOp16(src, srcOffset);
  }
}
