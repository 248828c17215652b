/*
 * Parses a type 4 function's stream into a tree of PostScriptBlock objects and leaves execution to
 * PostScriptEvaluator. The constructor feeds each token from TokenParser to parseToken. parseToken
 * returns the block that later tokens go into, so braces push and pop nesting. program keeps the
 * first block returned, which is the body opened by a leading brace.
 */
package com.solvalio.function;

import com.solvalio.graphics.postscript.PostScriptBlock;
import com.solvalio.graphics.postscript.PostScriptOperator;
import com.solvalio.graphics.postscript.PostScriptValue;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.support.TokenLexer;
import com.solvalio.pdf.support.TokenParser;

public class PostScriptFunction extends PdfFunction {

	PostScriptBlock program;

	public PostScriptFunction(PdfStream functionStream) throws PDFException {
		super(functionStream);

		// Build the tree of postscript blocks, nested by { and }
		PostScriptBlock currentBlock = new PostScriptBlock(null);
		TokenLexer lexer = new TokenLexer(functionStream.getDecodedStream());
		TokenParser parser = new TokenParser();

		Object o = parser.nextToken(lexer);
		while (!(o instanceof TokenParser.EndOfInput)) {
			currentBlock = parseToken(o, currentBlock);
			// For { 2 mul } the first token opens block B, so program becomes B. Then 2 and mul
			// are added to B, and the closing brace adds B to the root and returns the root,
			// leaving program as B.
			if (program == null)
				program = currentBlock;

			o = parser.nextToken(lexer);
		}
	}

	@Override
	public FunctionEvaluator createEvaluator() {
		return new PostScriptEvaluator(this);
	}

	public PostScriptBlock parseToken(Object token, PostScriptBlock currentBlock) throws PDFException {
		if (token instanceof String) {
			if (ColorUtil.isEqual(token, "{"))
				return new PostScriptBlock(currentBlock);
			else if (ColorUtil.isEqual(token, "}")) {
				// A closed block becomes a value in its parent; at the outermost level the parent
				// is null, and null is returned as the new current block.
				if (currentBlock.getParent() != null)
					currentBlock.getParent().add(new PostScriptValue(currentBlock));

				return currentBlock.getParent();
			} else {
				// Any other string must name a known operator, or parsing fails.
				PostScriptOperator op = PostScriptOperator.forName((String) token);
				if (op != null) {
					currentBlock.add(op);
					return currentBlock;
				} else
					throw new PDFException("Unrecognized postscript command: " + token);
			}
		} else if (token instanceof Integer || token instanceof Double || token instanceof Boolean) {
			// Integer, double and boolean literals are stored as values in the current block.
			currentBlock.add(new PostScriptValue(token));
			return currentBlock;
		} else
			throw new PDFException("Unrecognized postscript token: " + token);
	}
}
