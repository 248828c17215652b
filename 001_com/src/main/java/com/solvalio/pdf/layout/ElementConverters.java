/*
 * Registers four converters, one for each order of a block element and a connector, through both
 * registerConverter and registerSecondaryConverter. Each converter calls attach on the connector
 * with the block and returns that connector, so the result is the same whichever of the two comes
 * first.
 */
package com.solvalio.pdf.layout;

public class ElementConverters extends MergerBase implements LicenseKey {
	public ElementConverters() {
		registerConverters();
	}

	// Every pairing of a block element with a connector resolves to the connector with the block attached.
	private void registerConverters() {
		registerConverter(BlockElement.class, Connector.class, (first, second) -> {
			return attachForward((BlockElement) first, (Connector) second);
		});

		registerConverter(Connector.class, BlockElement.class, (first, second) -> {
			return attachBack((Connector) first, (BlockElement) second);
		});

		// The secondary set repeats the same two pairs with the same outcome.
		registerSecondaryConverter(BlockElement.class, Connector.class, (first, second) -> {
			return attachReverse((BlockElement) first, (Connector) second);
		});

		registerSecondaryConverter(Connector.class, BlockElement.class, (first, second) -> {
			return attachInverse((Connector) first, (BlockElement) second);
		});
	}

	private LayoutElement attachInverse(Connector c, BlockElement be) {
		c.attach(be);
		return c;
	}

	private LayoutElement attachReverse(BlockElement be, Connector c) {
		c.attach(be);
		return c;
	}

	private LayoutElement attachBack(Connector c, BlockElement be) {
		c.attach(be);
		return c;
	}

	private LayoutElement attachForward(BlockElement be, Connector c) {
		c.attach(be);
		return c;
	}
}
