package com.solvalio.parser;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.CharSource;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.reader.CharTable;
import com.solvalio.pdf.reader.PdfFile;
import com.solvalio.pdf.reader.SourceReader;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfEof;
import com.solvalio.pdf.objects.PdfKeyword;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.SourcePosition;
import com.solvalio.verify.engine.context.ParseContext;
import com.solvalio.verify.rules.standard.checks.syntax.objects.ParseErrors;
import com.solvalio.verify.rules.standard.checks.syntax.streams.StreamErrors;
import com.solvalio.verify.rules.standard.checks.syntax.strings.HexErrors;
import com.solvalio.pdfPreflight.results.details.PreflightResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Parser that checks the syntax of indirect objects.
 * <p>
 * For an indirect object:
 * <pre>
 * 101 0 obj
 *   &lt;&lt;/Type /Page
 *     /Parent 3 0 R
 *     /Resources &lt;&lt;/Font &lt;&lt;/F1 7 0 R /F2 8 0 R&gt;&gt;
 *     /ProcSet [/PDF /Text]&gt;&gt;
 *     /MediaBox [0 0 612 792]
 *     /Contents 18 0 R
 *     /Annots [20 0 R 21 0 R]
 * &gt;&gt;
 * endobj
 * </pre>
 * <p>
 * The structure of an indirect object is:
 * <ul>
 * <li>Object reference: 101 0 obj
 * <li>Object value: (may be followed by stream)
 * <ul>
 * <li>&lt;&lt;/Type /Page ...&gt;&gt;
 * <li>Stream data (if applicable)
 * </ul>
 * <li>Object termination: endobj followed by an end of line
 * </ul>
 */
public class IndirectObjectParser {

    /**
     * The file being processed. We need a reference to the file to read stream data and to process indirect object
     * references.
     */
    private PdfFile reader;

    /**
     * The strategy used for error reporting. Errors are complaints from the parser about a MALFORMED file.
     */
    private ErrorReporter errorReporter;

    /**
     * Set only by the ParseContext constructor. Otherwise it is null and is passed as-is to the
     * error factories.
     */
    private ParseContext context;

    /**
     * Set up the parser.
     * 
     * @param reader file being processed.
     * @param errorReporter strategy used for error reporting.
     */
    public IndirectObjectParser(PdfFile reader, ErrorReporter errorReporter) {
	this.reader = reader;
	this.errorReporter = errorReporter;
    }

    public IndirectObjectParser(ParseContext context) {
	this(context.getDocument().file, context.getErrorReporter());
	this.context = context;
    }

    /**
     * Skip white space characters in the input.
     * <p>
     * The skipped characters are counted so that irregular spacing between tokens can be reported.
     * 
     * @param input bytes to skip.
     * @param includeEOL true if end of line characters are also to be skipped.
     * @return number of whitespace characters found.
     * @throws IOException
     */
    private int skipWhitespace(SourceReader input, boolean includeEOL) throws IOException {
	int c;
	int numSkipped = 0;
	// With includeEOL false this stops at CR or LF, so the line ending can be checked on its own.
	while (((c = input.peek()) != -1) && CharTable.isWhitespace((char)c)
			&& (includeEOL || !(c == '\r' || c == '\n'))) 
	{
	    input.read();
	    numSkipped++;
	}
	return numSkipped;
    }

    /**
     * Parse an indirect object: its header, its value and its endobj keyword, reporting any syntax problems found.
     * 
     * @param input input file.
     */
    public void parse(SourceReader input) throws PDFException {
	try {
	    parseObjectHeader(input);
	    parseObjectValue(input);
	    parseObjectEnd(input);
	} catch (IOException e) {
	    throw new PDFException("Error parsing Indirect Object");
	}
    }

    /**
     * Parse an object up to and including the endobj keyword and end of line sequence.
     * 
     * @param input file.
     */
    private void parseObjectEnd(SourceReader input) throws IOException, PDFException {
	// The value must be followed, after optional spaces, by an end of line. Any further
	// whitespace, even blank lines, before endobj is also reported as a bad line ending.
	skipWhitespace(input, false);
	if (!skipEndOfLine(input)) {
	    errorReporter.report(ParseErrors.badLineEnding(context));
	}
	int spaces = skipWhitespace(input, true);
	PdfObject token = readObject(input);
	if (token instanceof PdfKeyword && ((PdfKeyword) token).isKeyword("endobj")) {
	    if (spaces > 0) {
		errorReporter.report(ParseErrors.badLineEnding(context));
	    }
	    if (!skipEndOfLine(input)) {
		errorReporter.report(ParseErrors.endobjEolMissing(context));
	    }
	} else {
	    errorReporter.report(ParseErrors.missingEndobj(context));
	}
    }

    /**
     * Parse the keyword stream, report any errors, parse the stream length, and skip to the end of the stream after
     * reporting any errors in the stream rules.
     * 
     * @param dict stream dictionary.
     * @param input file.
     */
    private void parseStream(PdfDictionary dict, SourceReader input) throws PDFException, IOException {
	// All probing runs on a second reader at the same offset. If the next token is not stream,
	// input is left untouched so parseObjectEnd reads that token.
	SourceReader dupInput = new SourceReader(reader.getSource(), input.position());
	// Parse stream keyword.
	PdfObject streamKeyword = nextObject(dupInput, new LinkedList<PdfObject>());
	if (streamKeyword.isKeyword("stream")) {
	    boolean eolMissing = false;
	    try {
		// After stream, only LF or CR LF is accepted. A lone CR or any other byte sets eolMissing,
		// and bytes are discarded up to and including the next LF.
		int next = dupInput.peek();
		if (next != '\r' && next != '\n') {
		    eolMissing = true;
		    while ((next = dupInput.read()) != '\n' && next != -1) {
		    }
		} else {
		    if (next == '\r') {
			dupInput.read();
			if (dupInput.peek() != '\n') {
			    eolMissing = true;
			    while ((next = dupInput.read()) != '\n' && next != -1) {
			    }
			} else {
			    dupInput.read();
			}
		    } else {
			dupInput.read();
		    }
		}
	    } catch (IOException e) {
		eolMissing = true;
	    }

	    // Check end of line sequence.
	    if (eolMissing) {
		errorReporter.report(StreamErrors.streamKeywordEol(context));
	    }

	    // Read stream data and attempt to resolve the stream length.
	    long dataStartingPosition = dupInput.position();
	    // The recorded position is one byte before the first data byte.
	    SourcePosition dataStart = new SourcePosition(reader.getSource(), dataStartingPosition - 1);
	    PdfStream stream = new PdfStream(dict, dataStart);
	    int declaredLength = stream.getLength();
	    try {
		if (!eolMissing) {
		    // With a proper end of line, the search for endstream starts at data start plus
		    // /Length (data at 1000 with /Length 50 starts it at 1050). Otherwise it starts at the
		    // data itself.
		    dupInput = new SourceReader(reader.getSource(), dataStartingPosition + declaredLength);
		}
		// Read endstream keyword to validate stream length.
		long endstreamPosition = findEndStream(dupInput);
		SourceReader streamValidateReader = new SourceReader(reader.getSource(), endstreamPosition - 1);
		// The byte just before endstream must be CR or LF, or the stream is reported as lacking
		// endstream.
		boolean validStream = streamValidateReader.peek() == '\n' || streamValidateReader.peek() == '\r';
		if (!validStream) {
		    errorReporter.report(StreamErrors.endstreamMissing(context));
		}
		streamValidateReader.close();
	    } catch (IOException e) {
		errorReporter.report(StreamErrors.endstreamMissing(context));
	    }
	    try {
		SourceReader dataReader = new SourceReader(reader.getSource(), eolMissing ? dataStartingPosition
			: dataStartingPosition + declaredLength);
		long actualEndPosition = findStreamEnd(dataReader);
		// The distance from the data start to the last end of line before endstream must equal
		// /Length. When that end of line is a CR LF pair, one more byte is accepted. For example,
		// with data at 1000, /Length 51, CR at 1050 and LF at 1051, 50 differs but 51 matches, so
		// nothing is reported.
		if (actualEndPosition - dataStartingPosition != declaredLength) {
		    SourceReader validateLengthFile = new SourceReader(reader.getSource(), actualEndPosition + 1);
		    if (validateLengthFile.peek() != '\n'
			    || (actualEndPosition + 1 - dataStartingPosition) != declaredLength) {
			errorReporter.report(StreamErrors.lengthMismatch(context));
		    }
		    validateLengthFile.close();
		}
	    } catch (IOException e) {
		errorReporter.report(StreamErrors.endstreamMissing(context));
	    }
	    // Moves input forward by however far the probe reader advanced. After a found endstream
	    // that is just past the keyword, where the end of line and endobj are then expected.
	    input.skip(dupInput.position() - input.position());
	}
    }

    /**
     * Read the next object.
     * <p>
     * This method does not handle dictionaries, arrays, streams, or indirect object references.
     * 
     * @param input source data.
     * @return the next primitive object in the source data.
     */
    private PdfObject readObject(SourceReader input) throws IOException, PDFException {
	int c = input.read();
	if (c == -1) {
	    return new PdfEof(false);
	}

	if (c == -2) {
	    return new PdfEof(true);
	}

	if ((c <= '9' && c >= '0') || c == '-' || c == '.') {
	    return parseNumber(c, input);
	} else if (c == '(') {
	    return parseLiteralString(c, input);
	} else if (c == '/') {
	    return parseName(input);
	} else if (c == '[') {
	    return new PdfKeyword("[");
	} else if (c == ']') {
	    return new PdfKeyword("]");
	} else if (c == '<') {
	    c = input.read();
	    if (c == '<') {
		return new PdfKeyword("<<");
	    } else {
		return parseHexString(c, input);
	    }
	} else if (c == '>') {
	    c = input.read();
	    if (c == '>') {
		return new PdfKeyword(">>");
	    } else {
		throw new PDFException("Illegal character '>'");
	    }
	} else if (c == ')') {
	    throw new PDFException("Illegal character '" + c + "'");
	} else {
	    return parseKeyword(c, input);
	}
    }

    /**
     * Parse the value of the object, either a dictionary (possibly followed by a stream) or an array.
     * 
     * @param input source data.
     */
    private void parseObjectValue(SourceReader input) throws IOException, PDFException {
	skipWhitespace(input, true);
	PdfObject keyword = readObject(input);
	if (keyword instanceof PdfKeyword) {
	    PdfKeyword pdfKeyword = (PdfKeyword) keyword;
	    if (pdfKeyword.isKeyword("<<")) {
		LinkedList<PdfObject> pending = new LinkedList<PdfObject>();
		PdfDictionary dict = parseDictionary(input, pending, reader);
		// Any value other than a dictionary or an array that is a keyword aborts parsing. Numbers,
		// names and strings pass through with nothing more read.
		parseStream(dict, input);
	    } else if (pdfKeyword.isKeyword("[")) {
		LinkedList<PdfObject> pending = new LinkedList<PdfObject>();
		parseArray(input, pending, reader);
	    } else {
		throw new PDFException("Error parsing Indirect Object");
	    }
	}
    }

    /**
     * Parse the header for the object. Each object starts on a new line, the line starts with the object number,
     * followed by a single space, followed by the generation number, followed by a single space, followed by the
     * obj keyword, followed by an end of line sequence.
     * 
     * @param input source data.
     */
    private void parseObjectHeader(SourceReader input) throws PDFException {
	PdfObject objectNumberToken = readObjectAt(input);

	if (objectNumberToken instanceof PdfNumber) {
	    int numSkipped = 0; // Skipped whitespace characters
	    try {
		// Spaces are counted here, before nextObject reads the token, so exactly one space can be
		// required between object number, generation and obj.
		numSkipped = skipWhitespace(input, false);
	    } catch (IOException e) {
		e.printStackTrace();
		throw new PDFException("Error reading file.");
	    }

	    LinkedList<PdfObject> pending = new LinkedList<PdfObject>();
	    PdfObject generationToken = nextObject(input, pending);

	    if (generationToken instanceof PdfNumber) {
		if (numSkipped != 1) {
		    errorReporter.report(ParseErrors.objectNumberSpacing(context));
		}
		try {
		    numSkipped = skipWhitespace(input, false); // First space after generation number.
		} catch (IOException e) {
		    e.printStackTrace();
		    throw new PDFException("Error reading file.");
		}
		PdfObject objKeywordToken = nextObject(input, new LinkedList<PdfObject>());
		// Spacing is only reported once the token after it has the expected type.
		if (objKeywordToken.isKeyword("obj")) {
		    if (numSkipped != 1) {
			errorReporter.report(ParseErrors.generationSpacing(context));
		    }
		    try {
			if (!skipEndOfLine(input)) {
			    errorReporter.report(ParseErrors.objEolMissing(context));
			}
		    } catch (IOException e) {
			e.printStackTrace();
			throw new PDFException("Error reading file.");
		    }
		} else {
		    throw new PDFException("Error parsing Indirect Object");
		}
	    } else {
		throw new PDFException("Error parsing Indirect Object");
	    }
	}
    }

    public PdfObject parseObject(SourceReader input) throws PDFException {
	try {
	    parse(input);
	} catch (PDFException e) {
	    // Every PDFException from parse becomes one syntax error result. The method always returns
	    // null.
	    errorReporter
		    .report(new PreflightResult("Syntax Error (Indirect Object)", e.getMessage(), -1, true, true));
	}
	return null;
    }

    /**
     * Skip up to and including the next end of line sequence.
     * 
     * @param input source data.
     * @return true if the next bytes are an end of line sequence; false otherwise.
     */
    private boolean skipEndOfLine(SourceReader input) throws IOException {
	// CR, LF and CR LF each count as one end of line, and only one sequence is consumed.
	if (input.peek() == '\r') {
	    input.read(); /* '\r' */
	    if (input.peek() == '\n') {
		input.read(); /* '\n' */
	    }
	    return true;
	} else if (input.peek() == '\n') {
	    input.read(); /* '\n' */
	    return true;
	}
	return false;
    }

    /**
     * The types are very different depending on the next token. For numbers, we need to read ahead two tokens to see if
     * we have a reference.
     * <p>
     * For dictionaries, arrays, and streams, the processing in very different.
     */
    private PdfObject parseComposite(CharSource input, LinkedList<PdfObject> pending, PdfFile reader)
	    throws PDFException {
	PdfObject comp = nextObject(input, pending);
	if (comp instanceof PdfNumber) {
	    PdfObject generationToken = nextObject(input, pending);
	    if (generationToken instanceof PdfNumber) {
		PdfObject keywordToken = nextObject(input, pending);
		if (keywordToken.isKeyword("R")) {
		    // Lookahead for "n g R". Tokens that do not complete a reference go to pending in
		    // order. For [1 2 3] this returns 1 and leaves 2 and 3 for the next calls.
		    return new PdfReference(reader, comp.intValue(), generationToken.intValue());
		} else {
		    pending.add(generationToken);
		    pending.add(keywordToken);
		}
	    } else {
		pending.add(generationToken);
	    }
	} else {
	    if (comp.isKeyword("<<")) {
		// Parse Dictionary
		comp = parseDictionary(input, pending, reader);

		// Parse stream keyword.
		PdfObject streamKeyword = nextObject(input, pending);
		if (streamKeyword.isKeyword("stream")) {
		    boolean eolMissing = false;
		    try {
			int next = input.peek();
			if (next != '\r' && next != '\n') {
			    eolMissing = true;
			    while ((next = input.read()) != '\n' && next != -1) {
			    }
			} else {
			    if (next == '\r') {
				input.read();
				if (input.peek() != '\n') {
				    eolMissing = true;
				    while ((next = input.read()) != '\n' && next != -1) {
				    }
				} else {
				    input.read();
				}
			    } else {
				input.read();
			    }
			}
		    } catch (IOException e) {
			eolMissing = true;
		    }
		    if (eolMissing) {
			errorReporter.report(StreamErrors.streamKeywordEol(context));
		    }
		    // Read the stream data and resolve the length.
		    long dataStartingPosition = input.position();
		    SourcePosition dataStart = new SourcePosition(reader.getSource(), input.position() - 1);
		    // Separate reader at the data start, because findEndStream moves input past the data
		    // and the keyword.
		    SourceReader streamDataFile = new SourceReader(reader.getSource(), input.position());
		    try {
			long endstreamPosition = findEndStream(input);
			SourceReader streamValidateReader = new SourceReader(reader.getSource(), endstreamPosition - 1);
			boolean validStream = streamValidateReader.peek() == '\n' || streamValidateReader.peek() == '\r';
			if (!validStream) {
			    errorReporter.report(StreamErrors.endstreamMissing(context));
			}
			streamValidateReader.close();
		    } catch (IOException e) {
			errorReporter.report(StreamErrors.endstreamMissing(context));
		    }

		    // Handle the stream data
		    PdfStream stream = new PdfStream((PdfDictionary) comp, dataStart);
		    int declaredLength = stream.getLength();
		    try {
			long actualEndPosition = findStreamEnd(streamDataFile);
			// Here the offset of the last end of line before endstream must equal /Length exactly.
			if (actualEndPosition - dataStartingPosition != declaredLength) {
			    errorReporter.report(StreamErrors.lengthMismatch(context));
			}
		    } catch (IOException e) {
			errorReporter.report(StreamErrors.endstreamMissing(context));
		    }
		    comp = stream;
		} else {
		    // Not a stream, so the token is pushed back for the caller.
		    pending.add(streamKeyword);
		}
	    } else if (comp.isKeyword("[")) {
		// Parse array
		comp = parseArray(input, pending, reader);
	    }

	}
	return comp;
    }

    /**
     * Scan forward to the next endstream keyword.
     * 
     * @return position of the keyword, or the position reached at end of input.
     */
    private long findEndStream(CharSource input) throws IOException {
	while (input.peek() != -1) {
	    while (input.peek() != 'e' && input.peek() != -1) {
		input.read();
	    }
	    long position = input.position();
	    boolean found = true;
	    String stream = "endstream";
	    for (int j = 0; j < stream.length(); j++) {
		if (input.read() != stream.charAt(j)) {
		    found = false;
		    break;
		}
	    }
	    if (found) {
		// Returns the keyword's start offset, with input left just after the keyword. Without a
		// match, the position at end of input is returned.
		return position;
	    }
	}
	return input.position();
    }

    /**
     * Scan forward to the next endstream keyword.
     * 
     * @return position of the last end of line seen before the keyword, or -1 if the keyword is not found.
     */
    private long findStreamEnd(CharSource input) throws IOException {
	// Holds the offset of the most recent CR or LF. For CR LF it is the CR's offset. It stays 0 if
	// endstream comes before any end of line.
	long position = 0;
	while (input.peek() != -1) {
	    while (input.peek() != '\r' && input.peek() != '\n' && input.peek() != 'e' && input.peek() != -1) {
		input.read();
	    }
	    if (input.peek() == '\r') {
		position = input.position();
		input.read();
		if (input.peek() == '\n') {
		    input.read();
		}
	    } else if (input.peek() == '\n') {
		position = input.position();
		input.read();
	    } else {
		boolean found = true;
		String stream = "endstream";
		for (int j = 0; j < stream.length(); j++) {
		    if (input.peek() != stream.charAt(j)) {
			found = false;
			break;
		    } else {
			input.read();
		    }
		}
		if (found) {
		    return position;
		}
	    }
	}
	return -1;
    }

    /**
     * Return the next object off the pending list or read it.
     * <p>
     * The pending list is maintained to look ahead for references.
     * 
     * @param input source data.
     * @param pending pending tokens.
     * @return the next object.
     */
    private PdfObject nextObject(CharSource input, LinkedList<PdfObject> pending) throws PDFException {
	// Tokens queued by the reference lookahead are always consumed before any new input is read.
	if ((pending != null) && (pending.size() > 0)) {
	    return pending.removeFirst();
	} else {
	    try {
		return parseToken(input, CharTable.nextToken(input));
	    } catch (IOException e) {
		e.printStackTrace();
		throw new PDFException("Error reading file.");
	    }
	}
    }

    private PdfObject readObjectAt(SourceReader input) throws PDFException {
	try {
	    // The object header must follow CR or LF. The preceding byte is read directly from the
	    // source, so input does not move.
	    int prev = (input.position() > 0) ? reader.getSource().read(Math.max(input.position() - 1, 0)) : 0;
	    if (prev != '\r' && prev != '\n') {
		errorReporter.report(ParseErrors.objectNotOnNewLine(context));
	    }

	    int token;

	    if (input.peek() == -1) {
		errorReporter.report(ParseErrors.missingObject(context));
		// Empty input yields null, which parseObjectHeader ignores because null is not a
		// PdfNumber.
		return null;
	    }

	    // Leading comment or whitespace is reported, then skipped by nextToken to reach the first
	    // real token.
	    if (input.peek() == '%' || CharTable.isWhitespace((char)input.peek())) {
		errorReporter.report(ParseErrors.objectNotOnNewLine(context));
		token = CharTable.nextToken(input);
	    } else {
		token = input.read();
	    }

	    return parseToken(input, token);
	} catch (IOException e) {
	    e.printStackTrace();
	    throw new PDFException("Error reading file.");
	}
    }

    private PdfObject parseToken(CharSource input, int c) throws IOException, PDFException {
	if (c == -1) {
	    return new PdfEof(false);
	}

	if (c == -2) {
	    return new PdfEof(true);
	}

	if ((c <= '9' && c >= '0') || c == '-' || c == '.') {
	    return parseNumber(c, input);
	} else if (c == '(') {
	    return parseLiteralString(c, input);
	} else if (c == '/') {
	    return parseName(input);
	} else if (c == '[') {
	    return new PdfKeyword("[");
	} else if (c == ']') {
	    return new PdfKeyword("]");
	} else if (c == '<') {
	    c = input.read();
	    if (c == '<') {
		return new PdfKeyword("<<");
	    } else {
		return parseHexString(c, input);
	    }
	} else if (c == '>') {
	    c = input.read();
	    if (c == '>') {
		return new PdfKeyword(">>");
	    } else {
		throw new PDFException("Illegal character '>'");
	    }
	} else if (c == ')') {
	    throw new PDFException("Illegal character '" + c + "'");
	} else {
	    return parseKeyword(c, input);
	}
    }

    private PdfObject parseNumber(int c, CharSource input) throws IOException {
	boolean negative = false;

	// Accumulated as a long so values outside the int range can be reported before the narrowing
	// cast. For example 3000000000 is reported, then cast.
	long l = 0;

	if (c == '-') {
	    negative = true;
	} else {
	    if (c == '.') {
		return parseReal(input, 0, negative);
	    }

	    l = c - '0';
	}

	while (ColorUtil.isDigit(c = input.peek())) {
	    input.read();
	    l = l * 10 + (c - '0');
	}

	if (c == '.') {
	    input.read();
	    // The integer part goes on to parseReal. For -12.5, l is 12 and parseReal returns -12.5.
	    return parseReal(input, (int) l, negative);
	}

	if (negative) {
	    l = -l;
	}
	if (l > Integer.MAX_VALUE) {
	    errorReporter.report("Implementation Limits", "Integer greater than 2^31 - 1", -1);
	} else if (l < Integer.MIN_VALUE) {
	    errorReporter.report("Implementation Limits", "Integer less than -(2^31)", -1);
	}
	return new PdfNumber((int) l);
    }

    private PdfArray parseArray(CharSource input, LinkedList<PdfObject> pending, PdfFile reader)
	    throws PDFException
    {
	PdfArray val = new PdfArray();

	while (true) {
	    PdfObject obj = parseComposite(input, pending, reader);

	    if (obj instanceof PdfEof) {
		throw new PDFException("Unexpected end of file reading dictionary.");
	    } else if (obj instanceof PdfKeyword) {
		// Any keyword ends the array and is discarded. End of file throws.
		break;
	    }

	    val.add(obj);
	}

	return val;
    }

    private PdfDictionary parseDictionary(CharSource input, LinkedList<PdfObject> pending, PdfFile reader)
	    throws PDFException
    {
	Vector<PdfObject> entries = new Vector<PdfObject>();

	while (true) {
	    PdfObject obj = parseComposite(input, pending, reader);

	    if (obj instanceof PdfEof) {
		throw new PDFException("Unexpected end of file reading dictionary.");
	    } else if (obj instanceof PdfKeyword) {
		break;
	    }

	    entries.add(obj);
	}

	PdfDictionary aDict = new PdfDictionary();

	if (entries.size() > 0) {
	    int index = 0;

	    // Entries are taken as name/value pairs. Pairing stops at the first non-name key, and a
	    // trailing odd entry is dropped.
	    while (index + 1 < entries.size()) {
		PdfObject label = entries.get(index++);

		if (!(label instanceof PdfName)) {
		    break;
		}

		PdfObject value = entries.get(index++);

		aDict.put(label.toString(), value);
	    }
	}
	return aDict;
    }

    private PdfNumber parseReal(CharSource input, int whole, boolean negative) throws IOException {
	double d = whole;
	int c;
	double multiple = 0.1;

	while (ColorUtil.isDigit((char) (c = input.peek()))) {
	    input.read();
	    // Each digit weighs a tenth of the previous one: 0.25 is 0 + 2*0.1 + 5*0.01.
	    d = d + (c - '0') * multiple;
	    multiple = multiple * 0.1;
	}

	if (negative) {
	    d = -d;
	}

	return new PdfNumber(d);
    }

    private PdfName parseName(CharSource input) throws IOException, PDFException {
	StringBuffer b = new StringBuffer();

	for (int c = input.peek(); c != -1 && CharTable.types[c] == 0; c = input.peek()) {
	    input.read();
	    if (c == '#') {
		int c2 = input.peek();

		if (ColorUtil.isHexDigit(c2)) {
		    input.read();

		    int c3 = input.peek();

		    if (ColorUtil.isHexDigit(c3)) {
			input.read();
			// A '#' with two hex digits becomes one character, so #20 gives 0x20. With fewer
			// digits, the '#' and any single digit are kept literally.
			b.append((char) ((ColorUtil.hexValue(c2) << 4) + ColorUtil.hexValue(c3)));
		    } else {
			b.append('#');
			b.append((char) c2);
		    }
		} else {
		    b.append('#');
		}
		continue;
	    }

	    b.append((char) c);
	}

	// The limit is checked on the decoded length.
	if (b.length() > 127) {
	    errorReporter.report("Implementation Limit", "PDFName with more than 127 bytes", -1);
	}
	return new PdfName(b.toString());
    }

    private PdfString parseLiteralString(int c, CharSource input) throws IOException, PDFException {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	boolean done = false;

	// The opening parenthesis counts as 1. Balanced inner pairs are kept, and the string ends when
	// the count reaches 0.
	int parenNum = 1;

	do {
	    c = input.read();

	    int appendChar = -1;
	    switch (c) {
	    case -1:
		throw new PDFException("Unterminated string");
	    case '(':
		parenNum++;
		appendChar = c;
		break;
	    case ')':
		parenNum--;

		if (parenNum == 0) {
		    done = true;
		    break;
		}

		appendChar = c;
		break;
	    case '\\':
		c = input.read();

		switch (c) {
		case -1:
		    throw new PDFException("Unterminated string");
		case 'n':
		    appendChar = 10;
		    break;
		case 'r':
		    appendChar = 13;
		    break;
		case 't':
		    appendChar = 9;
		    break;
		case 'b':
		    appendChar = 8;
		    break;
		case 'f':
		    appendChar = 12;
		    break;
		// A backslash before an end of line continues the string and adds nothing.
		case '\r':
		    if (input.peek() == '\n') {
			input.read();
		    }
		    break;
		case '\n':
		    break;
		case '0':
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		    // Up to three octal digits, so \101 gives 65 and \0a gives 0 then 'a'. \777 gives 511,
		    // and ByteArrayOutputStream.write keeps the low 8 bits, 255.
		    appendChar = (c - '0');
		    int x = input.peek();

		    if (x >= '0' && x <= '7') {
			input.read();
			appendChar = (appendChar << 3) + (x - '0');
			x = input.peek();

			if (x >= '0' && x <= '7') {
			    input.read();
			    appendChar = (appendChar << 3) + (x - '0');
			}
		    }
		    appendChar = (char) appendChar;
		    break;
		case '(':
		    appendChar = c;
		    break;
		case ')':
		    appendChar = c;
		    break;
		default:
		    appendChar = c;
		}
		break;
	    default:
		appendChar = c;
	    }

	    // Append the decoded byte, if any.
	    if (appendChar != -1) {
		out.write(appendChar);
	    }
	} while (!done);

	return new PdfString(out.toByteArray());
    }

    /**
     * c is the first character after the opening '<'.
     */
    private PdfString parseHexString(int c, CharSource input) throws IOException, PDFException {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	int hex = 0;
	int num = 0;
	while (c != '>') {
	    if (c == -1) {
		throw new PDFException("Unterminated hex string");
	    }

	    // Characters of CharTable type 1 are skipped between digits.
	    if (CharTable.types[c] == 1) {
		c = input.read();
		continue;
	    }

	    hex = hex << 4;

	    if (ColorUtil.isHexDigit(c)) {
		hex += ColorUtil.hexValue(c);
		num++;

		if (num == 2) {
		    out.write(hex);
		    hex = 0;
		    num = 0;
		}
	    } else {
		throw new PDFException("Illegal character " + c + " in hex string.");
	    }
	    c = input.read();
	}
	// An odd final digit is padded with 0, so <ABC> gives bytes AB and C0, and the odd count is
	// reported.
	if (num == 1) {
	    errorReporter.report(HexErrors.oddHexDigit(context));
	    int tempHex = hex << 4;
	    out.write(tempHex);
	}
	return new PdfString(out.toByteArray(), 1);
    }

    private PdfObject parseKeyword(int first, CharSource input) throws IOException, PDFException {
	StringBuffer b = new StringBuffer();

	b.append((char) first);

	for (int c = input.peek(); c != -1 && CharTable.types[c] == 0; c = input.peek()) {
	    input.read();
	    b.append((char) c);
	}

	String s = b.toString();

	if (s.startsWith("true"))
	    return new PdfBoolean(true);
	if (s.startsWith("false"))
	    return new PdfBoolean(false);
	if (s.startsWith("null"))
	    return new PdfNull();

	return new PdfKeyword(s);
    }
}
