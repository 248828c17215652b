/*
 * A WriteOp bound to an owning BitstreamWriter; write forwards the source array and offset to that
 * writer's handleOp24.
 */
package com.solvalio.jpeg2000;

import com.solvalio.pdf.image.decode.DecodeException;

final class DispatchOp24 extends BitstreamWriter.WriteOp {
  final BitstreamWriter owner;

  DispatchOp24(BitstreamWriter bitstreamWriter, int keepPrevious, int skipCount) {
    owner = bitstreamWriter;
    bitstreamWriter.super(keepPrevious, skipCount);
  }

  @Override
  void write(byte[] src, int srcOffset) throws DecodeException {
    owner.handleOp24(src, srcOffset);
  }
}
