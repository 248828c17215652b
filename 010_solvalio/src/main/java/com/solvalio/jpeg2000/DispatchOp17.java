/*
 * A WriteOp bound to an owning BitstreamWriter; write forwards the source array and offset to that
 * writer's handleOp17.
 */
package com.solvalio.jpeg2000;

import com.solvalio.pdf.image.decode.DecodeException;

final class DispatchOp17 extends BitstreamWriter.WriteOp {
  final BitstreamWriter owner;

  DispatchOp17(BitstreamWriter bitstreamWriter, int keepPrevious, int skipCount) {
    owner = bitstreamWriter;
    bitstreamWriter.super(keepPrevious, skipCount);
  }

  @Override
  void write(byte[] src, int srcOffset) throws DecodeException {
    owner.handleOp17(src, srcOffset);
  }
}
