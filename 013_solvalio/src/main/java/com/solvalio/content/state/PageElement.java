package com.solvalio.content.state;

import com.solvalio.content.HostResources;
import com.solvalio.content.PDFObjectHost;
import com.solvalio.transform.PageTransformer;
import com.solvalio.undo.CharStateCommand;
import com.solvalio.undo.InsertRangeCommand;
import com.solvalio.undo.RemoveElementCommand;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.layout.GlyphRun;
import com.solvalio.pdf.layout.TextLayout;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.render.ops.CharSpacingHolder;
import com.solvalio.pdf.render.ops.CharSpacingOp;
import com.solvalio.pdf.render.ops.ClipPathOp;
import com.solvalio.pdf.render.ops.ColorComponentsOp;
import com.solvalio.pdf.render.ops.ConcatMatrixOp;
import com.solvalio.pdf.render.ops.EndTextOp;
import com.solvalio.pdf.render.ops.FontOperator;
import com.solvalio.pdf.render.ops.HorizontalScaleOp;
import com.solvalio.pdf.render.ops.ImageOp;
import com.solvalio.pdf.render.ops.LeadingOp;
import com.solvalio.pdf.render.ops.MatrixOp;
import com.solvalio.pdf.render.ops.MoveTextOp;
import com.solvalio.pdf.render.ops.NextLineMoveOp;
import com.solvalio.pdf.render.ops.NextLineTextOp;
import com.solvalio.pdf.render.ops.PaintOp;
import com.solvalio.pdf.render.ops.PathOp;
import com.solvalio.pdf.render.ops.PatternSpaceOp;
import com.solvalio.pdf.render.ops.RenderModeOp;
import com.solvalio.pdf.render.ops.RestoreStateOp;
import com.solvalio.pdf.render.ops.RiseOp;
import com.solvalio.pdf.render.ops.SetColorOp;
import com.solvalio.pdf.render.ops.ShowTextOp;
import com.solvalio.pdf.render.ops.SimpleTextOp;
import com.solvalio.pdf.render.ops.SpacedNextLineTextOp;
import com.solvalio.pdf.render.ops.TextArrayOp;
import com.solvalio.pdf.render.ops.TextRunner;
import com.solvalio.pdf.render.ops.TextStateOp;
import com.solvalio.pdf.render.ops.TransformableOp;
import com.solvalio.pdf.render.ops.WordSpacingHolder;
import com.solvalio.pdf.render.ops.WordSpacingOp;
import com.solvalio.pdf.render.ops.state.ColorSpaceSetting;
import com.solvalio.pdf.render.ops.state.GraphicsContext;
import com.solvalio.colorspace.ColorSpaces;
import com.solvalio.editor.history.UndoCommand;
import com.solvalio.font.PdfFont;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/*
 * An editable text element on a page, backed by a text operator
 * in the list of content stream operators.
 */
public abstract class PageElement extends ColorScaleState implements ContentOwner {
	/**
	 * The transform that was current when this object was created
	 */
	protected AffineTransform transform;
	
	/**
	 * The character bounds of this object
	 */
	protected Rectangle2D bounds;
	
	/**
	 * The text operator used to display this object
	 */
	protected TextRunner node;
	
	/**
	 * The text represented by node 
	 */
	private String text;
	
	/** 
	 * Indicates that this element has already been wrapped with its own state so no further wrapping should be done 
	 */
	private boolean suppressed = false;
	
	/**
	 * Create an instance of a PageElement
	 * @param gc the current graphic context
	 * @param owner the containing content owner
	 * @param ops the list of operators for this object
	 * @param objects the list of object represented by ops
	 * @param op the text operator
	 * @param elements the element list of this object
	 */
	public PageElement(GraphicsContext gc, FormHost owner, Vector<PaintOp> ops, 
					   Vector<ContentObject> objects, PaintOp op, ElementList elements){
		// op must be a TextRunner, or the cast below throws ClassCastException.
		super(gc, owner, ops, objects, elements);
		
		// Matrices are reset before the creation transform is copied; the copy stays fixed when gc
		// changes later.
		state.textState.resetMatrices();
		
		//Store a copy of the current transform
		transform = new AffineTransform(gc.matrix);
		
		node = (TextRunner)op;
	}
	
	@Override
	public void applyScale(float scale, Vector<UndoCommand> undos){
		// Cached layout data is cleared before the base class applies the scale. The node's undo
		// command is added after the base class's commands.
		node.clearCache();
		
		super.applyScale(scale, undos);
		
		undos.add(new CharStateCommand(node, 1));
	}
	
	protected Rectangle2D getBounds(){
		return bounds;
	}
	
	/**
	 * Replace the current node with a new one
	 * @param newNode the new node
	 */
	protected void setNode(PaintOp newNode){
		node = (TextRunner)newNode;
	}
	
		
	private TextArrayOp buildTextRun(String[] words){
		double spacing = (state.fontOp.getFont().getSpaceWidth() / state.fontOp.getFont().getSize());
		PdfArray array = new PdfArray();
		for (int i = 0; i < words.length; i++){
			String word = words[i];
			
			byte[] bytes = state.fontOp.getFont().encode(word, false);
			
			array.add(new PdfString(bytes));
			if (i < (words.length - 1))
				array.add(new PdfNumber(-spacing * 1000));
		}
		
		return new TextArrayOp(array, null);
	}
	
	/**
	 * Change the text of this element to the specified value.
	 * 
	 * @param text the new text for this element
	 * @param undos the list of undos generated by the text update
	 * @param nodesListener the listener for the new nodes
	 */
	public void applyText(String text, Vector<UndoCommand> undos, FormNodeVisitor nodesListener){
		
		// Deleting leaves an empty bounds rectangle so listeners see no area.
		if (text.isEmpty()){	
			delete(undos);
			transformedBounds = new Rectangle2D.Double();
			
			return;
		}
		
		String[] lines = text.split("\n");
		// String.split drops trailing empty strings, so text made only of newlines (for example
		// "\n\n") yields a zero-length array. That case is treated like empty text.
		if (lines.length == 0){
			delete(undos);
			transformedBounds = new Rectangle2D.Double();
			
			return;
		}
				
		// The owner is refreshed before any operator indexes are read below.
		owner.refresh(objects, undos);
		
		//If this element is not already suppressed, wrap it.
		if (needsTextWrapper()){		
			insertWrapper(undos);
		}
		
		int line = 0;
		String anotherLine = lines[line];
		int insertIndex = elements.indexOf(getContent());
		// The loop condition increments line before it tests whether the current line is empty, so
		// on exit line indexes the first line not yet handled. For example, ["", "", "abc", "d"]
		// takes two moves, leaves anotherLine as "abc", and leaves line at 3.
		while (++line < lines.length && anotherLine.isEmpty()){
			double[] currentPoint = state.textState.getCurrentPoint();
			double[] currentRise = state.fontOp.getFont().getLineOffset();
			
			double x = currentPoint[0] + currentRise[0];
			double y = currentPoint[1] + currentRise[1];
			
			MoveTextOp newRise = new MoveTextOp(x, y);
			
			undos.add(new InsertRangeCommand(newRise, elements, insertIndex));
			elements.insertElementAt(newRise, insertIndex++);
			
			state.textState.updateLineMatrix();//Start a new line
			state.textState.getTextMatrix().translate(x, y);
			
			anotherLine = lines[line];
		}
		
		// A font that cannot encode a space gets a TJ array with numeric gaps instead.
		// split("\\s") splits on each single whitespace character, so two adjacent spaces produce
		// an empty word that still gets its own gap.
		if (anotherLine.matches(".*\\s.*") && !state.fontOp.getFont().canEncode(" ")){
			String[] words = anotherLine.split("\\s");
			
			TextArrayOp run = buildTextRun(words);
			// The undo pair removes and reinserts at the same index that set() replaces, and node
			// follows the new operator.
			undos.add(new RemoveElementCommand(getContent(), elements));
			undos.add(new InsertRangeCommand(run, elements, elements.indexOf(getContent())));
			elements.set(elements.indexOf(getContent()), run);
			
			node = run;
		}else{
			byte[] bytes = state.fontOp.getFont().encode(anotherLine, false);
			
			// The undo command is recorded before the characters change.
			undos.add(new CharStateCommand(getContent(), 2));
			setCharacters(PdfString.toChars(bytes));
		}
		
		removeClip(undos);
		
		updateBounds(false);
		
		//Every remaining line gets its own element
		if (lines.length > line){
			suppressed = false;
			
			//Create a new form that contains the new objects 
			//and add it to the list of objects
			insertIndex = elements.indexOf(getContent()) + 1;
			int objectIndex = objects.indexOf(this) + 1;
			
			//Create a copy of the current graphics state and parse each line
			GraphicsContext gc = state.copy();
			
			double[] currentPoint = state.textState.getCurrentPoint();
			double[] currentRise = state.fontOp.getFont().getLineOffset();
			
			double x = currentPoint[0] + currentRise[0];
			double y = currentPoint[1] + currentRise[1];
			
			// The first MoveTextOp carries the current point plus one line offset. Every later one
			// carries the line offset alone, because x and y are reassigned right after the first
			// op is built.
			for (; line < lines.length; line++){
				MoveTextOp newRise = new MoveTextOp(x, y);
				x = currentRise[0];
				y = currentRise[1];
				
				undos.add(new InsertRangeCommand(newRise, elements, insertIndex));
				elements.insertElementAt(newRise, insertIndex++);
				
				gc.textState.updateLineMatrix();
				gc.textState.getTextMatrix().translate(x, y);
				
				
				String newLine = lines[line];
				// An empty middle line still gets its move operator but no text operator and no
				// element. split never returns an empty last line, so this only happens between
				// non-empty lines.
				if (newLine.isEmpty()){
					continue;
				}
				
				ShowTextOp run = null;
				if (newLine.matches(".*\\s.*") && !state.fontOp.getFont().canEncode(" ")){
					run = buildTextRun(lines[line].split("\\s"));
				}else{
					byte[] bytes = state.fontOp.getFont().encode(lines[line], false);

					run = new SimpleTextOp(PdfString.toChars(bytes), null);
				}
				
				undos.add(new InsertRangeCommand(run, elements, insertIndex));
				elements.insertElementAt(run, insertIndex++);
				
				PageElement sub = null;
				if (run instanceof TextArrayOp){
					sub = new PageFormGroup((TextArrayOp)run, gc,
						owner, elements, objects, null);
				}else{
					sub = new ResourceFormGroup((SimpleTextOp)run, gc, 
							owner, elements, objects, null);
				}
				
				// The observers are copied so groups that hold this element also track the new
				// lines.
				sub.observers.addAll(observers);
				
				sub.updateBounds(false);
				// objectIndex is never advanced, so each new element goes in directly after this
				// one, ahead of those added before it. Lines 2 and 3 end up as [this, line3,
				// line2] in objects.
				objects.insertElementAt(sub, objectIndex);
				
				if (nodesListener != null){
					nodesListener.visit(sub);
				}
			}
		}
		
		//Notify all the listeners that this and the new object have changed
		notifyListeners(true, undos);
	}
	
	/**
	 * Set the characters of this node
	 * @param characters
	 */
	protected void setCharacters(char[] characters){
		node.setChars(characters);
	}
	
	public PdfFont getTextState(){
		return state.fontOp.getFont();
	}

	public void insertFont(ImageOp newFont, Vector<UndoCommand> undos){
		//Wrap this character so that this doesn't affect the character
		//to the right
		if (needsTextWrapper()){
			insertWrapper(undos);
		}
		
		//Add the font operator
		int insertIndex = elements.indexOf(getContent());
		// The new font replaces a font operator directly in front of the node. The old font is
		// restored after the node so following text keeps it, and the text is then re-encoded with
		// the new font.
		if (removePreceding(ImageOp.class, undos)){
			insertIndex--;
		}
		undos.add(new InsertRangeCommand(newFont, elements, insertIndex));
		elements.insertElementAt(newFont, insertIndex);
		
		//Reset the font
		if (containsAfter(ImageOp.class)){ 
			undos.add(new InsertRangeCommand(state.fontOp, elements, insertIndex + 2));
			elements.insertElementAt(state.fontOp, insertIndex + 2);
		}
		
		newFont.applyTo(state);
		applyText(text, undos, null);

		refresh(undos);
	}

	@Override
	public void moveBy(double dx, double dy, Vector<UndoCommand> undos){
		owner.refresh(objects, undos);
		
		translateBy(dx, dy, undos);
	}

	private void translateBy(double dx, double dy, Vector<UndoCommand> undos){
		//Is this character affected by the rise from previous characters?
		if (needsTextWrapper()){
			insertWrapper(undos);
		}
		
		//Add a move operator in front of this object
		try{
			// The y delta is negated before mapping. The delta then goes through the inverse of
			// the creation transform and the inverse of the text matrix, giving the offset in text
			// space.
			Point2D before = new Point2D.Double(dx, -dy);
			Point2D base = transform.createInverse().deltaTransform(before, null);
			
			before = new Point2D.Double();
			base = state.textState.getTextMatrix().createInverse().deltaTransform(base, before);
			
			int insertIndex = elements.indexOf(getContent());
			double[] pt = state.textState.getCurrentPoint();
			pt[0] += before.getX();
			pt[1] += before.getY();
			
			MoveTextOp newRise = new MoveTextOp(pt[0], pt[1]);
			// Here the operator is inserted before its undo command is recorded, the reverse of
			// the order used elsewhere.
			elements.insertElementAt(newRise, insertIndex);
			
			undos.add(new InsertRangeCommand(newRise, elements, insertIndex));
			//Update the transform to reflect that move
			state.textState.getTextMatrix().translate(before.getX(), before.getY());
			state.textState.updateLineMatrix();
			
			refresh(undos); //Move the bounds
		}catch(NoninvertibleTransformException x){
			Logger.log(x);
		}
	}

	/**
	 * Convert this element to a path by
	 * replacing the text node with a 
	 * path node
	 * 
	 * @param undos the list of undos generated during the replacement
	 * @throws PDFException
	 */
	public void convertToPath(Vector<UndoCommand> undos) throws PDFException{
		//Create a path operator that describes the current bounds of the selection
		PathOp rect = new PathOp(new GeneralPath(getBounds()), "f", null);

		//Create a list of operations that fill the rectangle
		AffineTransform inv = buildTextTransform();
		// The operator list sets black RGB and fills the text's character bounds, mapped by the
		// text transform.
		List mine = buildGroupOps(inv, rect);

		//If this element ends with a text wrapper, remove it and replace it
		//with the new clipped text
		boolean suppressed = needsTextWrapper();
		// The index is taken before removal, so the fill operators land where the text was, ahead
		// of any expanded operators.
		int insertIndex = elements.indexOf(getContent());

		if (suppressed){
			replaceNode(undos);
		}else{
			//Remove just the nodes if the element doesn't end with a text wrapper
			undos.add(new RemoveElementCommand(getContent(), elements));
			elements.remove(getContent());
		}

		//Add the list of paths into the elements list and signal that
		//the elements have changed
		elements.addAll(insertIndex, mine);

		undos.add(new InsertRangeCommand(mine, elements, insertIndex));

		replaceWithGroup(inv, rect);

		//Signal that the object list has changed
		notifyListeners(false, undos);
	}

	private void replaceWithGroup(AffineTransform inv, PathOp rect){
		objects.remove(this);

		//Create a new object with the new bounds (using rect as the single
		//element on the page) and add it to the list of objects
		GraphicsContext gc = state.copy();
		// The new object's context concatenates the same text transform and uses the same black
		// RGB fill as the inserted operators, so its bounds match what gets drawn.
		gc.matrix.concatenate(inv);
		gc.fillComponents = new float[]{0, 0, 0};
		gc.fillSpace = new ColorSpaceSetting(ColorSpaces.getDeviceRGB());

		FillColorState obj = new FillColorState(rect, gc, owner, elements, objects, null);
		obj.observers.addAll(observers);

		objects.add(obj);
		
		//Replace this object with the new object in the list of leaf objects of any group
		//that contains this as well
		for(int i = 0; i < observers.size(); i++){
			if (observers.get(i) instanceof FormGroup){
				FormGroup group = (FormGroup)observers.get(i);

				group.getLeafChildren().remove(this);
				group.getLeafChildren().add(obj);
			}
		}
	}

	private List<PaintOp> buildGroupOps(AffineTransform inv, PathOp rect){
		List mine = new ArrayList();
		mine.add(new FontOperator());
		mine.add(new ConcatMatrixOp(inv));
		mine.add(new SetColorOp(new float[]{0, 0, 0}, null, false));
		mine.add(rect);
		mine.add(new RestoreStateOp());
		return mine;
	}

	@Override
	public void delete(Vector<UndoCommand> undos){
		// A wrapped text node is expanded into its operators instead of being removed outright.
		if (needsTextWrapper()){
			replaceNode(undos);
		}else{
			//Remove just the nodes if the element doesn't end with a text wrapper
			undos.add(new RemoveElementCommand(getContent(), elements));
			elements.remove(getContent());
		}
		
		objects.remove(this);
		notifyListeners(true, undos);
	}

	@Override
	public void addFillOps(boolean left, Vector<UndoCommand> undos){
		addFillRotateOps(true, left, undos);
	}

	@Override
	public void addStrokeOps(boolean left, Vector<UndoCommand> undos){
		addFillRotateOps(false, left, undos);
	}

	private void addFillRotateOps(boolean rotateFill, boolean left, Vector<UndoCommand> undos){
		int insertIndex = elements.indexOf(getContent());
		int rotation = state.textState.renderMode;

		//Compute the new render mode
		if (rotateFill){
			// previousRotation sets or clears the fill flag and keeps the stroke flag, as hasFill and
			// hasStroke read them. With left it maps 1->2, 2->2, 0->0 and 3->0. Without left it
			// maps 1->1, 2->1, 0->3 and 3->3.
			rotation = previousRotation(rotation, left);
		}else{
			// nextRotation does the same for the stroke flag. With left it maps 0->2, 2->2,
			// 1->1 and 3->1. Without left it maps 0->0, 2->0, 1->3 and 3->3.
			rotation = nextRotation(rotation, left);
		}

		//Add the render mode operator right before this node
		//Remove the existing one, if one exists
		if (removePreceding(RenderModeOp.class, undos)){
			insertIndex--;
		}

		RenderModeOp insertRotate = new RenderModeOp(rotation);
		undos.add(new InsertRangeCommand(insertRotate, elements, insertIndex));
		elements.insertElementAt(insertRotate, insertIndex);

		//If the current text state no longer has the old mode
		//add the old mode back after this node
		if (containsAfter(RenderModeOp.class)){
			RenderModeOp oldRotate = new RenderModeOp(state.textState.renderMode);
			undos.add(new InsertRangeCommand(oldRotate, elements, insertIndex + 2));
			elements.insertElementAt(oldRotate, insertIndex + 2);
		}

		state.textState.renderMode = rotation;
		refresh(undos);
	}

	private int nextRotation(int rotation, boolean left){
		int newRotation = 2;
		if (left){
			if (rotation == 0 || rotation == 2){
				newRotation = 2;
			}else{
				newRotation = 1;
			}
		}else{
			if (rotation == 0 || rotation == 2){
				newRotation = 0;
			}else{
				newRotation = 3;
			}
		}

		return newRotation;
	}

	private int previousRotation(int rotation, boolean left){
		int newRotation = 2;
		if (left){
			if (rotation == 1 || rotation == 2){
				newRotation = 2;
			}else{
				newRotation = 0;
			}
		}else{
			if (rotation == 1 || rotation == 2){
				newRotation = 1;
			}else{
				newRotation = 3;
			}
		}

		return newRotation;
	}

	/**
	 * Scanning forward, an EndTextOp or MatrixOp that comes first means later text already resets
	 * its own state. A ShowTextOp that comes first would inherit any change made here, so this
	 * element must be wrapped.
	 */
	private boolean needsTextWrapper(){
		//This character already ends with a wrapper
		if (suppressed)
			return false;
		
		int nextIndex = 1 + elements.indexOf(getContent());
		while(nextIndex < elements.size()){
			if (elements.get(nextIndex) instanceof EndTextOp){
				return false;//The next item is a wrapper op.  Don't wrap this character
			}
			
			else if (elements.get(nextIndex) instanceof MatrixOp){
				return false;//The next item is a wrapper op.  Don't wrap this character
			}
			
			else if (elements.get(nextIndex) instanceof ShowTextOp){
				return true;//The add'l text op needs a text wrapper so this one should be wrapped
			}

			nextIndex++;
		}

		return false;//There are no other 'complex text' operators so there's no need to wrap
	}

	
	
	@Override
	public boolean hasFill(){
		int rotation = state.textState.renderMode;
		return (rotation == 0 || rotation == 2);
	}

	@Override
	public boolean hasStroke(){
		int rotation = state.textState.renderMode;
		return (rotation == 1 || rotation == 2);
	}

	/**
	 * Update the bounds of this object to reflect the changes to this object,
	 * then notify the listeners
	 * 
	 * @param undos the list of undos generated by the update
	 */
	public void refresh(Vector<UndoCommand> undos){
		owner.refresh(objects, undos);
		
		removeClip(undos);
		
		updateBounds(false);
		
		notifyListeners(true, undos);
	}
	
	/**
	 * This returns the current size of the displayed text.
	 * 
	 * @return the font size of the text displayed for this character node. 
	 */
	public float getDisplayFontSize(){
		return (float)(state.fontOp.getFont().getSize() * getVerticalScale());
	}
	
	/**
	 * This returns the actual font size of the text.
	 * 
	 * @return the font size of the text without the scale applied. 
	 */	
	public float getRawFontSize(){
		return state.fontOp.getFont().getSize();
	}	

	/**
	 * Set the font size for this character
	 * @param newFontSize
	 * @param undos
	 */
	public void setFontSize(float newFontSize, Vector<UndoCommand> undos){
		// getVerticalScale is the displayed size per unit of raw size, so the raw size is the requested
		// size divided by it. For example, a display size of 12 at scale 2 becomes a raw size of
		// 6.
		float adj = (float) (newFontSize / getVerticalScale());
		int insertIndex = elements.indexOf(getContent());
		//Create a new font operator for the specified font on the state
		//for this element
		ImageOp newFont = new ImageOp(state.fontOp.getFont().deriveFont(adj), state.fontOp.getFontName());

		//Remove the existing font if one exists
		if (removePreceding(ImageOp.class, undos)){
			insertIndex--;
		}
		undos.add(new InsertRangeCommand(newFont, elements, insertIndex));
		elements.insertElementAt(newFont, insertIndex);

		//If the current text state no longer has the old font set
		if (containsAfter(ImageOp.class)){
			undos.add(new InsertRangeCommand(state.fontOp, elements, insertIndex + 2));
			elements.insertElementAt(state.fontOp, insertIndex + 2);
		}

		newFont.applyTo(state);
		//Refresh this object
		refresh(undos);
	}
	
	/**
	 * Return the vertical scale of the combined transform, or 1 if it is degenerate
	 */
	private double getVerticalScale(){
		// This gives the length of the unit y vector under the creation transform times the text
		// matrix. A scale of 2 gives 2, and a zero length falls back to 1 so setFontSize never
		// divides by zero.
		AffineTransform trans = new AffineTransform(transform);
		trans.concatenate(state.textState.getTextMatrix());
		Point2D.Double unit = new Point2D.Double(0, 1);
		trans.deltaTransform(unit, unit);
		double distance = Point2D.distance(0, 0, unit.x, unit.y);
		if (distance == 0){
			return 1;
		}
		return distance;
	}
	
	/**
	 * This returns the character spacing that is applied.
	 * 
	 * @return the current character spacing applied.
	 */	
	public double getCharSpacing(){
		return state.textState.rise;
	}

	/**
	 * Set the char spacing for this element
	 * 
	 * @param spacing the new char spacing for this element
	 * @param undos the list of undos generated by this operation
	 */
	public void setCharSpacing(double spacing, Vector<UndoCommand> undos){
		int insertIndex = elements.indexOf(getContent());
		double oldSpacing = state.textState.rise;
		state.textState.rise = spacing;

		//Remove the existing operator if one exists
		if (removePreceding(RiseOp.class, undos)){
			insertIndex--;
		}

		RiseOp newLeading = new RiseOp(spacing);
		undos.add(new InsertRangeCommand(newLeading, elements, insertIndex));
		elements.insertElementAt(newLeading, insertIndex);

		//If the current text state no longer has the old spacing
		//add an operator back to the old spacing
		if (containsAfter(RiseOp.class)){
			RiseOp oldLeading = new RiseOp(oldSpacing);
			undos.add(new InsertRangeCommand(oldLeading, elements, insertIndex + 2));
			elements.insertElementAt(oldLeading, insertIndex + 2);
		}

		refresh(undos);
	}
	
	/**
	 * Return the word spacing
	 * 
	 * @return the word spacing
	 */
	public double getWordSpacing(){
		return state.textState.wordSpacing;
	}

	public void setWordSpacing(double spacing, Vector<UndoCommand> undos){
		int insertIndex = elements.indexOf(getContent());
		double oldSpacing = state.textState.wordSpacing;
		state.textState.wordSpacing = spacing;

		//Remove the existing operator if one exists
		if (removePreceding(WordSpacingOp.class, undos)){
			insertIndex--;
		}

		WordSpacingOp newWordSpacing = new WordSpacingOp(spacing);
		undos.add(new InsertRangeCommand(newWordSpacing, elements, insertIndex));
		elements.insertElementAt(newWordSpacing, insertIndex);

		//If the current text state no longer has the old spacing
		//add an operator back to the old spacing
		if (containsAfter(WordSpacingOp.class)){
			WordSpacingOp oldWordSpacing = new WordSpacingOp(oldSpacing);
			undos.add(new InsertRangeCommand(oldWordSpacing, elements, insertIndex + 2));
			elements.insertElementAt(oldWordSpacing, insertIndex + 2);
		}

		refresh(undos);
	}

	public double getHorizontalScale(){
		return state.textState.charSpacing;
	}

	public void setHorizontalScale(double scale, Vector<UndoCommand> undos){
		int insertIndex = elements.indexOf(getContent());
		double oldScale = state.textState.charSpacing;
		state.textState.charSpacing = scale;

		//Remove the existing operator if one exists
		if (removePreceding(CharSpacingOp.class, undos)){
			insertIndex--;
		}

		CharSpacingOp newScale = new CharSpacingOp(scale);
		undos.add(new InsertRangeCommand(newScale, elements, insertIndex));
		elements.insertElementAt(newScale, insertIndex);

		//If the current text state no longer has the old value
		//add an operator back to the old value
		if (containsAfter(CharSpacingOp.class)){
			CharSpacingOp oldScale2 = new CharSpacingOp(oldScale);
			undos.add(new InsertRangeCommand(oldScale2, elements, insertIndex + 2));
			elements.insertElementAt(oldScale2, insertIndex + 2);
		}

		refresh(undos);
	}
	
	public double getLeading(){
		return state.textState.horizontalScale;
	}

	
	public void setLeading(double leading, Vector<UndoCommand> undos){
		int insertIndex = elements.indexOf(getContent());
		double oldLeading = state.textState.horizontalScale;
		state.textState.horizontalScale = leading;

		//Remove the existing operator if one exists
		if (removePreceding(HorizontalScaleOp.class, undos)){
			insertIndex--;
		}

		HorizontalScaleOp newLeading = new HorizontalScaleOp(leading);
		undos.add(new InsertRangeCommand(newLeading, elements, insertIndex));
		elements.insertElementAt(newLeading, insertIndex);

		//If the current text state no longer has the old value
		//add an operator back to the old value
		if (containsAfter(HorizontalScaleOp.class)){
			HorizontalScaleOp oldLeading2 = new HorizontalScaleOp(oldLeading);
			undos.add(new InsertRangeCommand(oldLeading2, elements, insertIndex + 2));
			elements.insertElementAt(oldLeading2, insertIndex + 2);
		}

		refresh(undos);
	}

	@Override
	public Object getImage(){
		return getText();
	}

	protected void updateBounds(boolean movePiece){
		PdfFont textState = state.fontOp.getFont();

		com.solvalio.pdf.layout.TextLayout layout = node.layout(state.textState);
		
		AffineTransform fontScale = new AffineTransform();
		fontScale.scale(textState.getSize(), textState.getSize());
		
		layout.transform(fontScale);
		bounds = layout.getShape().getBounds2D();

		AffineTransform trans = new AffineTransform(transform);
		trans.concatenate(buildTextTransform());
		trans.scale(textState.getSize(), textState.getSize());
		layout.transform(trans);
		
		shapeBounds = layout.getShape().getBounds2D();
		
		// With movePiece false the region bounds are reset to this element's shape. Otherwise the
		// new shape is merged with the earlier region.
		if (!movePiece)
			state.regionBounds = shapeBounds;
		
		Rectangle2D boundBox = ColorUtil.combine(shapeBounds, state.regionBounds).getBounds2D();
		transformedBounds = new Rectangle2D.Double(boundBox.getX(), boundBox.getY(), 
								 				   boundBox.getWidth(), boundBox.getHeight());
		
		text = layout.getText();
	}

	@Override
	public TextRunner getContent(){
		return node;
	}
	
	/**
	 * Return the text of this node
	 * 
	 * @return the text of this node
	 */
	public String getText(){
		return text;
	}

	private void replaceNode(Vector<UndoCommand> opUndos){
		// The node is swapped for its expansion at the same index; the two undo commands follow
		// the same order as the edits.
		List replacement = node.expand(state.textState);
		int index = elements.indexOf(this.node);

		opUndos.add(new RemoveElementCommand(node, elements));
		elements.remove(index);// Remove the text node from list of nodes
		
		elements.addAll(index, replacement); // Add its replacement
		opUndos.add(new InsertRangeCommand(replacement, elements, index));
	}

	/**
	 * Return a list of operations that define the state of this node, so that
	 * edits on this character only affect this character.
	 * 
	 * @return a list of operations that define the state of this node
	 */
	private List<PaintOp> buildWrapperOps(){
		// This is a full snapshot of this element's colors and text state, so that edits to this
		// element do not change the text after it.
		List wrapperOps = new ArrayList();
		wrapperOps.add(new FontOperator());

		if (state.strokeSpace.pattern != null){
			wrapperOps.add(new PatternSpaceOp(state.strokeSpace.colorSpace, state.strokeSpace.pattern, true));
			wrapperOps.add(new ColorComponentsOp(state.strokeComponents, true, false));
		}else{
			wrapperOps.add(new SetColorOp(state.strokeComponents, state.strokeSpace.colorSpace, true));
		}

		if (state.fillSpace.pattern != null){
			wrapperOps.add(new PatternSpaceOp(state.fillSpace.colorSpace, state.fillSpace.pattern, false));
			wrapperOps.add(new ColorComponentsOp(state.fillComponents, false, false));
		}else{
			wrapperOps.add(new SetColorOp(state.fillComponents, state.fillSpace.colorSpace, false));
		}

		wrapperOps.add(new ClipPathOp());
		wrapperOps.add(new WordSpacingOp(state.textState.wordSpacing));
		wrapperOps.add(new ImageOp(state.fontOp.getFont(), state.fontOp.getFontName()));
		wrapperOps.add(new HorizontalScaleOp(state.textState.horizontalScale));
		wrapperOps.add(new LeadingOp(state.textState.leading));
		wrapperOps.add(new RenderModeOp(state.textState.renderMode));
		wrapperOps.add(new RiseOp(state.textState.rise));
		wrapperOps.add(new CharSpacingOp(state.textState.charSpacing));
		wrapperOps.add(new MatrixOp(new AffineTransform(state.textState.getTextMatrix())));

		//Next-line text operators are replaced by a plain text operator
		//with the same characters
		if ((getContent() instanceof NextLineTextOp) || (getContent() instanceof SpacedNextLineTextOp)){
			char[] glyphs = null;

			if (getContent() instanceof NextLineTextOp){
				glyphs = ((NextLineTextOp)getContent()).getChars();
			}else{
				glyphs = ((SpacedNextLineTextOp)getContent()).getChars();
			}

			SimpleTextOp copy = new SimpleTextOp(glyphs, null);

			wrapperOps.add(copy);
			node = copy;
		}else{
			wrapperOps.add(node);
		}

		wrapperOps.add(new EndTextOp());
		wrapperOps.add(new RestoreStateOp());

		return wrapperOps;
	}

	/**
	 * insertLocation is taken before replaceNode expands the node. The wrapper goes right after
	 * the first EndTextOp following that index, or at the original index if there is none.
	 */
	private void insertWrapper(Vector<UndoCommand> undos){
		//Insert a wrapper at the end of this character
		int insertLocation = elements.indexOf(getContent());

		//Replace the text node with its expanded operators
		replaceNode(undos);

		List wrapperOps = buildWrapperOps();

		//Get the insert location
		for (int i = insertLocation + 1; i < elements.size(); i++){
			PaintOp current = elements.get(i);
			if (current instanceof EndTextOp){
				insertLocation = i + 1;
				break;
			}
		}

		elements.addAll(insertLocation, wrapperOps);

		undos.add(new InsertRangeCommand(wrapperOps, elements, insertLocation));

		// After wrapping, this element carries its own full state, so needsTextWrapper answers
		// false until suppressed is cleared again.
		suppressed = true;
		state.textState.updateLineMatrix();
	}

	public boolean canEdit(){
		return node.isSupported(state.fontOp.getFont());
	}

	/**
	 * Return true if no op of type is set in the current state between this node
	 * and the next text node.
	 */
	private boolean containsAfter(Class<? extends PaintOp> type){
		// FontOperator opens a nested state and RestoreStateOp closes one; operators inside a
		// nested state are ignored. A RestoreStateOp at depth 0 means the state ends before any
		// later text, so no restoring operator is needed and the method returns false.
		boolean contains = true;
		int nextIndex = 1 + elements.indexOf(getContent());
		int qStates = 0;

		while(nextIndex < elements.size()){
			PaintOp current = elements.get(nextIndex++);

			if (current instanceof TextRunner){
				if (qStates == 0)
					break;
			}else if (current instanceof FontOperator){
				qStates++;//New state
			}else if (current instanceof RestoreStateOp){
				if (qStates > 0)
					qStates--;//Back to old state
				else
					return false;//The state is restored before
			}else if ((qStates == 0) && type.isInstance(current)){  
				contains = false;
			}
		}

		return contains;
	}

	/**
	 * Remove the node that comes directly before this node if that node matches
	 * the specified class.  Return true if one was removed.
	 * @param type
	 * @return
	 */
	private boolean removePreceding(Class<? extends TransformableOp> type, Vector<UndoCommand> undos){
		// Only the operator immediately before the node is checked; one further back is left in
		// place.
		boolean same = false;
		int index = elements.indexOf(getContent());

		if (index > 0){
			PaintOp inTest = elements.get(index - 1);
			if (type.isInstance(inTest)){
				undos.add(new RemoveElementCommand(inTest, elements));
				elements.remove(inTest);
				same = true;
			}
		}

		return same;
	}

	/**
	 * Return the transform that changes the base text position
	 * @return
	 */
	private AffineTransform buildTextTransform(){
		// The text matrix is followed by horizontal scaling on x only, then a shift of rise along
		// y. updateBounds, getOutline, getFullTransform and convertToPath all map glyphs through
		// this.
		AffineTransform inv = new AffineTransform(state.textState.getTextMatrix());
		inv.scale(state.textState.horizontalScale, 1);
		inv.translate(0, state.textState.rise);
		return inv;
	}

	/**
	 * Return a layout that describes where the glyphs
	 * of this object have been laid out
	 */
	public TextLayout getLayoutBox(){
		return node.layout(state.textState);
	}
	
	/**
	 * Return the inverse of the full transform of this object
	 * @return
	 */
	public AffineTransform getInverseFullTransform(){
		// A non-invertible transform falls back to the identity.
		try{
			return getFullTransform().createInverse();
		}catch(NoninvertibleTransformException x){
			//Fall back to the identity transform
		}
		
		return new AffineTransform();
	}
	
	/**
	 * Return the full transform that should be applied to the
	 * layout bounds of this object
	 * @return
	 */
	public AffineTransform getFullTransform(){
		AffineTransform trans = new AffineTransform(transform);
		trans.concatenate(buildTextTransform());
		
		PdfFont textState = state.fontOp.getFont();
		
		trans.scale(textState.getSize(), textState.getSize());
		return trans;
	}
	
	/**
	 * Clip this object to the intersection of this object and shape
	 * 
	 * @param shape the clip shape used to clip this object
	 * @throws PDFException 
	 */
	public void clipTo(Shape shape) throws PDFException{
		//Convert the shape to the local space
		Shape path = getInverseFullTransform().createTransformedShape(shape);
		
		//Clip the layout box to the specified path
		GlyphRun layout = ((ShowTextOp)node).getGlyphRun(state.textState);
		Rectangle2D box = layout.getBounds();
		
		// An empty or non-intersecting glyph box leaves the operators untouched.
		if ((box == null) || box.isEmpty() || !path.intersects(box))//Nothing to clip
			return;
		
		Area geoArea = new Area(path);
		geoArea.intersect(new Area(box));
		
		PdfArray array = layout.clip(geoArea.getBounds2D()).toArray();
		List opList = new ArrayList();
		((ShowTextOp)node).addStateOps(opList);

		TextArrayOp node2 = new TextArrayOp(array, null);
				
		int index = elements.indexOf(getContent());
		// The new operator replaces the node first. The state operators then go in at that same
		// index, ahead of it.
		elements.set(index, node2);
		elements.addAll(index, opList);
		node = node2;
		
		notifyListeners(false, null);
	}
	
	/**
	 * Color any glyphs that fall within the supplied shape (in user coordinates) in color
	 * @param shape
	 * @throws PDFException 
	 */
	public void fillRegion(Shape shape, Color fillColor) throws PDFException{
		if (!hasColorChange(fillColor))
			return;
		
		Shape path = getInverseFullTransform().createTransformedShape(shape);
		GlyphRun layout = ((ShowTextOp)node).getGlyphRun(state.textState);
		Rectangle2D box = layout.getBounds();
		
		if ((box == null) || box.isEmpty() || !path.intersects(box))//Nothing to fill
			return;
		
		Area geoArea = new Area(path);
		geoArea.intersect(new Area(box));
		
		int[] range = layout.getRange(geoArea.getBounds2D());
		// The range is [start, end) in glyphs, and an empty or reversed range means no glyph was
		// hit.
		if (range[0] >= range[1])//Nothing selected
			return;
		/*
		 * Cases
		 * 		[region][selection][region]
		 * 		[selection[region]]
		 * 		[[region]selection]
		 */
		int min = range[0];
		int max = range[1];
		
		// subRun takes a start and a length. With 10 glyphs and range [3, 7], before covers 0..3,
		// the selection covers 3..7 (length 4) and the after run covers 7..10 (length 3).
		GlyphRun before = layout.subRun(0, min);
		GlyphRun selectedLayout = layout.subRun(min, (max - min));
		GlyphRun afterBefore = layout.subRun(max, layout.length() - max);
		
		if (selectedLayout.isEmpty())
			return;//Nothing selected
		
		PdfArray array = null;
		TextArrayOp newTextRun = null;
		int index = 0;
		
		// With no glyphs before the selection, this node becomes the selection and is recolored in
		// place. Any trailing glyphs move to a new element.
		if (before.isEmpty()){			
			//There are no characters before so don't create a node for them
			array = selectedLayout.toArray();
			
			newTextRun = new TextArrayOp(array, null);
			index = elements.indexOf(getContent());
			elements.set(index, newTextRun);
			node = newTextRun;
			
			if (!afterBefore.isEmpty()){//There are characters after the selection.  Create an object for their bounds
				array = afterBefore.toArray();
				newTextRun = new TextArrayOp(array, null);
				elements.insertElementAt(newTextRun, index + 1);
				
				PageFormGroup page = new PageFormGroup(newTextRun, state.copy(), 
													   owner, elements, objects, null);
				objects.insertElementAt(page, objects.indexOf(this) + 1);
			}
			
			applyColor(fillColor);
		}else{
			//The characters before stay in this node
			array = before.toArray();
			newTextRun = new TextArrayOp(array, null);
			index = elements.indexOf(getContent());
			elements.set(index, newTextRun);
			node = newTextRun;
			
			if (!afterBefore.isEmpty()){//There are characters after the selection.  Create an object for their bounds
				array = afterBefore.toArray();
				newTextRun = new TextArrayOp(array, null);
				elements.insertElementAt(newTextRun, index + 1);
				
				PageFormGroup page = new PageFormGroup(newTextRun, state.copy(), 
													   owner, elements, objects, null);
				objects.insertElementAt(page, objects.indexOf(this) + 1);
			}
			
			// The after run is inserted first and the selection then goes in at the same
			// positions. This leaves the operators as before, selection, after, and the objects as
			// this, selection, after.
			array = selectedLayout.toArray();
			newTextRun = new TextArrayOp(array, null);
			elements.insertElementAt(newTextRun, index + 1);
			PageFormGroup page = new PageFormGroup(newTextRun, state.copy(), owner, elements, objects, null);
			objects.insertElementAt(page, objects.indexOf(this) + 1);
			
			// The undo commands produced by the recoloring go into a throwaway vector, so the
			// split and color change are not undoable here.
			page.applyColor(fillColor, false, new Vector<UndoCommand>());
		}
		
		notifyListeners(false, null);
	}
	
	/**
	 * The undo list is local and discarded. The color is applied to stroke and fill only where the
	 * render mode uses them.
	 */
	private void applyColor(Color fillColor){
		Vector<UndoCommand> undos = new Vector<UndoCommand>();
		if (hasStroke())
			applyColor(fillColor, false, undos);
		
		if (hasFill())
			applyColor(fillColor, true, undos);
	}	
	
	private boolean hasColorChange(Color color){
		if (hasStroke()){
				Color strokeColor = getStrokeColor();
				if (strokeColor != null && !strokeColor.equals(color) || color != null)
					return true;
		}
		
		if (hasFill()){
			Color fillColor = getFillColor();
			if (fillColor != null && !fillColor.equals(color) || color != null)
				return true;
		}
		
		return false;
	}

	/**
	 * Apply a specific font size to this object
	 * @param size
	 */
	private void applyFontSize(float size){
		if (state.textState.font.getSize() == size){
			//Already at this size
			return;
		}
		
		ImageOp operator = new ImageOp(state.fontOp.getFont().deriveFont(size), state.fontOp.getFontName());
		
		if (hasFontBefore()){
			ImageOp current = findFirstFontOp();
			ImageOp next = findSecondFontOp();
			
			String equals = null;
			if (next != null){
				equals = next.getFontName();
			}
			
			//If the previous state has the same font at this size, 
			//just remove the current font operator
			if ((next != null) && current.getFontName().equals(equals) && (next.getFont().getSize() == size)){
				int index = indexOfFontOp();
				elements.remove(index);
			}else{
				int index = indexOfFontOp();
				elements.remove(index);
				elements.insertElementAt(operator, elements.indexOf(getContent()));
			}
		}else{
			elements.insertElementAt(operator, elements.indexOf(getContent()));
		}
		
		// Text after this node is given back the font the state had before.
		if (containsAfter(ImageOp.class))
			elements.insertElementAt(state.fontOp, elements.indexOf(getContent()) + 1);
	
		operator.applyTo(state);
	}
	
	/**
	 * If the font size is negative, mirror the text so that it can be
	 * displayed with a positive size.
	 * 
	 * @return true if the text was flipped
	 */
	public boolean flipIfMirrored(){		
		float size = getRawFontSize();
		
		// A negative raw size is turned positive by mirroring the text matrix in y and negating
		// the related state values. The first preceding move operators are negated too, so the
		// text stays in place.
		if (size < 0){
			//Mirror the text matrix vertically
			AffineTransform transform = findTransformBefore();
			transform = new AffineTransform(transform);
			transform.scale(1, -1);
			applyTransform(transform);
			
			//Negate the text state values
			applyWordSpacing(-getWordSpacing());
			applyHorizontalScale(-getHorizontalScale());
			applyLeading(-getLeading());
			applyRise(-state.textState.rise);
			applyCharSpacing(-state.textState.leading);
			
			resetFirstWordSpacing();
			resetFirstRise();
			
			applyFontSize(-size);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Return the text matrix that applies to this object
	 * @return
	 */
	private AffineTransform findTransformBefore(){
		// The iterator starts after the node, so the node itself is examined. A ClipPathOp ends
		// the search with the identity matrix.
		int nextIndex = elements.indexOf(getContent()) + 1;
		
		ListIterator previous = elements.listIterator(nextIndex);
		int qStates = 0;
		
		while(previous.hasPrevious()){
			PaintOp current = (PaintOp)previous.previous();
			
			if (current instanceof RestoreStateOp)
				qStates++;
			else if (current instanceof FontOperator){
				if (qStates > 0)
					qStates--;
			}else if (current instanceof ClipPathOp)
				return new AffineTransform();
			else if ((qStates == 0) && (current instanceof MatrixOp)){
				return ((MatrixOp)current).getMatrix();
			}
		}
		
		return new AffineTransform();
	}
	
	private boolean hasFontBefore(){
		int nextIndex = elements.indexOf(getContent());
		
		ListIterator previous = elements.listIterator(nextIndex);
		int qStates = 0;
		
		while(previous.hasPrevious()){
			PaintOp current = (PaintOp)previous.previous();
			
			if (current instanceof RestoreStateOp)
				qStates++;
			else if (current instanceof FontOperator){
				if (qStates > 0)
					qStates--;
			}else if (qStates == 0){
				if (current instanceof ImageOp)
					return true;
				else if (current instanceof TextRunner)
					return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Return true if there is a word spacing operation that applies to all the nodes
	 * in this object
	 * @return
	 */
	private boolean hasWordSpacingOp(){
		// A text node that itself holds word spacing counts. Otherwise the search looks back only
		// as far as the previous text operator at depth 0.
		if (getContent() instanceof WordSpacingHolder)
			return true;
		
		int nextIndex = elements.indexOf(getContent());
		
		ListIterator previous = elements.listIterator(nextIndex);
		int qStates = 0;
		
		while(previous.hasPrevious()){
			PaintOp current = (PaintOp)previous.previous();
			
			if (current instanceof RestoreStateOp)
				qStates++;
			else if (current instanceof FontOperator){
				if (qStates > 0)
					qStates--;
			}else if (qStates == 0){
				if (current instanceof TextRunner)
					return false;
				else if (current instanceof WordSpacingHolder)
					return true;
			}
		}
		
		return false;
	}
	
	private boolean hasHorizontalScaleOp(){
		if (getContent() instanceof CharSpacingHolder)
			return true;
		
		int nextIndex = elements.indexOf(getContent());
		
		ListIterator previous = elements.listIterator(nextIndex);
		int qStates = 0;
		
		while(previous.hasPrevious()){
			PaintOp current = (PaintOp)previous.previous();
			
			if (current instanceof RestoreStateOp)
				qStates++;
			else if (current instanceof FontOperator){
				if (qStates > 0)
					qStates--;
			}else if (qStates == 0){
				if (current instanceof TextRunner)
					return false;
				else if (current instanceof CharSpacingHolder)
					return true;
			}
		}
		
		return false;
	}
	
	private boolean hasLeadingOp(){
		if (getContent() instanceof HorizontalScaleOp)
			return true;
		
		int nextIndex = elements.indexOf(getContent());
		
		ListIterator previous = elements.listIterator(nextIndex);
		int qStates = 0;
		
		while(previous.hasPrevious()){
			PaintOp current = (PaintOp)previous.previous();
			
			if (current instanceof RestoreStateOp)
				qStates++;
			else if (current instanceof FontOperator){
				if (qStates > 0)
					qStates--;
			}else if (qStates == 0){
				if (current instanceof TextRunner)
					return false;
				else if (current instanceof HorizontalScaleOp)
					return true;
			}
		}
		
		return false;
	}
	
	private boolean hasCharSpacingOp(){
		if (getContent() instanceof RiseOp)
			return true;
		
		int nextIndex = elements.indexOf(getContent());
		
		ListIterator previous = elements.listIterator(nextIndex);
		int qStates = 0;
		
		while(previous.hasPrevious()){
			PaintOp current = (PaintOp)previous.previous();
			
			if (current instanceof RestoreStateOp)
				qStates++;
			else if (current instanceof FontOperator){
				if (qStates > 0)
					qStates--;
			}else if (qStates == 0){
				if (current instanceof TextRunner)
					return false;
				else if (current instanceof RiseOp)
					return true;
			}
		}
		
		return false;
	}
	
	private boolean hasRiseOp(){
		if (getContent() instanceof LeadingOp)
			return true;
		
		int nextIndex = elements.indexOf(getContent());
		
		ListIterator previous = elements.listIterator(nextIndex);
		int qStates = 0;
		
		while(previous.hasPrevious()){
			PaintOp current = (PaintOp)previous.previous();
			
			if (current instanceof RestoreStateOp)
				qStates++;
			else if (current instanceof FontOperator){
				if (qStates > 0)
					qStates--;
			}else if (qStates == 0){
				if (current instanceof TextRunner)
					return false;
				else if (current instanceof LeadingOp)
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Return the index of the level-th op of the given type, searching
	 * backwards from this node, or -1
	 */
	private int indexOfOp(Class<? extends TextStateOp> type, int level){
		int nextIndex = elements.indexOf(getContent()) + 1;
		
		ListIterator previous = elements.listIterator(nextIndex);
		int qStates = 0;
		// pos drops before each call to previous(), so it always equals the index of current. The
		// iterator starts just past the node, so the node itself is tested first.
		int pos = nextIndex;
		
		while(previous.hasPrevious()){
			pos--;
			PaintOp current = (PaintOp)previous.previous();
			
			if (current instanceof RestoreStateOp)
				qStates++;
			else if (current instanceof FontOperator){
				if (qStates > 0)
					qStates--;
			}else if (qStates == 0){
				if (type.isInstance(current)){
					level--;
					
					if (level <= 0){
						return pos;
					}
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Return the level-th op of the given type, searching
	 * backwards from this node, or null
	 */
	private TransformableOp findOp(Class<? extends TransformableOp> type, int level){
		int nextIndex = elements.indexOf(getContent()) + 1;
		
		ListIterator previous = elements.listIterator(nextIndex);
		int qStates = 0;
		
		while(previous.hasPrevious()){
			PaintOp current = (PaintOp)previous.previous();
			
			if (current instanceof RestoreStateOp)
				qStates++;
			else if (current instanceof FontOperator){
				if (qStates > 0)
					qStates--;
			}else if (qStates == 0){
				if (type.isInstance(current)){
					level--;
					
					if (level <= 0){
						return (TransformableOp)current;
					}
				}
			}
		}
		
		return null;
	}
	
	private ImageOp findSecondFontOp(){
		return (ImageOp)findOp(ImageOp.class, 2);
	}
	
	private ImageOp findFirstFontOp(){
		return (ImageOp)findOp(ImageOp.class, 1);
	}
	
	private int indexOfFontOp(){
		return indexOfOp(ImageOp.class, 1);
	}
	
	private WordSpacingHolder findFirstWordSpacingOp(){
		return (WordSpacingHolder)findOp(WordSpacingHolder.class, 1);
	}
	
	private WordSpacingHolder findSecondWordSpacingOp(){
		return (WordSpacingHolder)findOp(WordSpacingHolder.class, 2);
	}
	
	private CharSpacingHolder findFirstHorizontalScaleOp(){
		return (CharSpacingHolder)findOp(CharSpacingHolder.class, 1);
	}
	
	private CharSpacingHolder findSecondHorizontalScaleOp(){
		return (CharSpacingHolder)findOp(CharSpacingHolder.class, 2);
	}
	
	private HorizontalScaleOp findFirstLeadingOp(){
		return (HorizontalScaleOp)findOp(HorizontalScaleOp.class, 1);
	}
	
	private HorizontalScaleOp findSecondLeadingOp(){
		return (HorizontalScaleOp)findOp(HorizontalScaleOp.class, 2);
	}
	
	private RiseOp findSecondCharSpacingOp(){
		return (RiseOp)findOp(RiseOp.class, 2);
	}
	
	private RiseOp findFirstCharSpacingOp(){
		return (RiseOp)findOp(RiseOp.class, 1);
	}
	
	private LeadingOp findSecondRiseOp(){
		return (LeadingOp)findOp(LeadingOp.class, 2);
	}
	
	private LeadingOp findFirstRiseOp(){
		return (LeadingOp)findOp(LeadingOp.class, 1);
	}
	
	private int findInsertIndex(){
		int nextIndex = elements.indexOf(getContent());
		
		ListIterator previous = elements.listIterator(nextIndex);
		int qStates = 0;
		int index = nextIndex;
		
		// This returns the index just after the nearest ClipPathOp, or after the nearest earlier
		// text operator at depth 0, going back from the node. It returns -1 when neither is found.
		while(previous.hasPrevious()){
			PaintOp current = (PaintOp)previous.previous();
			
			if (current instanceof RestoreStateOp)
				qStates++;
			else if (current instanceof FontOperator){
				if (qStates > 0)
					qStates--;
			}else if (current instanceof ClipPathOp)
				return index;
			else if ((qStates == 0) && (current instanceof TextRunner))
				return index;
		
			index--;
		}
		
		return -1;
	}
	
	/**
	 * Return the level-th matrix op searching backwards from this node, or null
	 */
	private MatrixOp findTransformOp(int level){
		int nextIndex = elements.indexOf(getContent()) + 1;
		
		ListIterator previous = elements.listIterator(nextIndex);
		int qStates = 0;
		
		while(previous.hasPrevious()){
			PaintOp current = (PaintOp)previous.previous();
			
			if (current instanceof RestoreStateOp)
				qStates++;
			else if (current instanceof FontOperator){
				if (qStates > 0)
					qStates--;
			}else if (current instanceof ClipPathOp)
				return null;
			else if (qStates == 0){
				if (MatrixOp.class.isInstance(current)){
					level--;
					
					if (level <= 0){
						return (MatrixOp)current;
					}
				}
			}
		}
		
		return null;
	}
	
	private MatrixOp findSecondTransformOp(){
		return findTransformOp(2);
	}
	
	private MatrixOp findFirstTransformOp(){
		return findTransformOp(1);
	}
	
	private void resetFirstWordSpacing(){
		MoveTextOp firstSpacing = findWordSpacingOp();
		if (firstSpacing != null)
			firstSpacing.negate();
	}
	
	private void resetFirstRise(){
		NextLineMoveOp firstSpacing = findFirstSpacingOp();
		if (firstSpacing != null)
			firstSpacing.negate();
	}
	
	private NextLineMoveOp findFirstSpacingOp(){
		return findSpacingOp(1);
	}
	
	/**
	 * Return the level-th op searching backwards from this node, or null
	 */
	private NextLineMoveOp findSpacingOp(int level){
		int nextIndex = elements.indexOf(getContent());
		
		ListIterator previous = elements.listIterator(nextIndex);
		int qStates = 0;
		
		while(previous.hasPrevious()){
			PaintOp current = (PaintOp)previous.previous();
			
			if (current instanceof RestoreStateOp)
				qStates++;
			else if (current instanceof FontOperator){
				if (qStates > 0)
					qStates--;
			}else if ((current instanceof ClipPathOp) || (current instanceof TextRunner))
				return null;//Stop searching at the first text op
			else if (qStates == 0){
				if (NextLineMoveOp.class.isInstance(current)){
					level--;
					
					if (level <= 0){
						return (NextLineMoveOp)current;
					}
				}
			}
		}
		
		return null;
	}
	
	private MoveTextOp findWordSpacingOp(){
		return findSpacingOpAt(1);
	}
	
	/**
	 * Return the level-th op searching backwards from this node, or null
	 */
	private MoveTextOp findSpacingOpAt(int level){
		int nextIndex = elements.indexOf(getContent());
		
		ListIterator previous = elements.listIterator(nextIndex);
		int qStates = 0;
		
		while(previous.hasPrevious()){
			PaintOp current = (PaintOp)previous.previous();
			
			if (current instanceof RestoreStateOp)
				qStates++;
			else if (current instanceof FontOperator){
				if (qStates > 0)
					qStates--;
			}else if ((current instanceof ClipPathOp) || (current instanceof TextRunner))
				return null;//Stop searching at the first text op
			else if (qStates == 0){
				if (MoveTextOp.class.isInstance(current)){
					level--;
					
					if (level <= 0){
						return (MoveTextOp)current;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Apply a specific word spacing to this object
	 * @param spacing
	 */
	private void applyWordSpacing(double spacing){
		double oldSpacing = state.textState.wordSpacing;
		if (oldSpacing == spacing)
			return;
		
		state.textState.wordSpacing = spacing;
		
		if (hasWordSpacingOp()){
			WordSpacingHolder behindSpacing = findFirstWordSpacingOp();
			WordSpacingHolder frontSpacing = findSecondWordSpacingOp();
			
			double next = 0;
			if (frontSpacing != null)
				next = frontSpacing.getWordSpacing();
			
			//If the previous state already has this spacing, remove this operator
			if ((next == spacing) && !(behindSpacing instanceof TextRunner)){
				elements.remove(behindSpacing);
				behindSpacing = null;
			}else{
				behindSpacing.setWordSpacing(spacing);
			}
		}else{
			elements.insertElementAt(new WordSpacingOp(spacing), elements.indexOf(getContent()));
		}
		
		if (containsAfter(WordSpacingHolder.class)){
			elements.insertElementAt(new WordSpacingOp(oldSpacing), 
									 elements.indexOf(getContent()) + 1);
		}
	}
	
	/**
	 * Apply a specific transform to this object
	 * @param transform
	 */
	private void applyTransform(AffineTransform transform){
		AffineTransform oldTransform = state.textState.getTextMatrix();
		if (oldTransform.equals(transform))
			return;
		
		state.textState.setTextMatrix(transform);
		
		// With a MatrixOp already before the node it is updated or dropped; otherwise a new one
		// goes in at findInsertIndex.
		if (hasTransformOp()){
			MatrixOp behindTransform = findFirstTransformOp();
			MatrixOp frontTransform = findSecondTransformOp();
			
			AffineTransform next = new AffineTransform();
			if (frontTransform != null)
				next = frontTransform.getMatrix();
			
			//If the previous state already has this transform, remove this operator
			if (next.equals(transform)){
				elements.remove(behindTransform);
				behindTransform = null;
			}else{
				behindTransform.setMatrix(transform);
			}
		}else{
			int index = findInsertIndex();
			
			elements.insertElementAt(new MatrixOp(transform), index);
		}
		
		// The old matrix is reinserted only when no MatrixOp and no EndTextOp lie before the next
		// text node.
		if (containsAfter(MatrixOp.class) && containsAfter(EndTextOp.class)){
			elements.insertElementAt(new MatrixOp(oldTransform), 
									 elements.indexOf(getContent()) + 1);
		}
	}
	
	private boolean hasTransformOp(){
		int nextIndex = elements.indexOf(getContent());
		
		ListIterator previous = elements.listIterator(nextIndex);
		int qStates = 0;
		
		while(previous.hasPrevious()){
			PaintOp current = (PaintOp)previous.previous();
			
			if (current instanceof RestoreStateOp)
				qStates++;
			else if (current instanceof FontOperator){
				if (qStates > 0)
					qStates--;
			}else if (current instanceof ClipPathOp)
				return false;
			else if (qStates == 0){
				if (current instanceof MatrixOp)
					return true;
				else if (current instanceof TextRunner)
					return false;
			}
		}
		
		return false;
	}
	
	private void applyHorizontalScale(double spacing){
		double oldSpacing = state.textState.charSpacing;
		if (oldSpacing == spacing)
			return;
		
		state.textState.charSpacing = spacing;
		
		if (hasHorizontalScaleOp()){
			CharSpacingHolder behindSpacing = findFirstHorizontalScaleOp();
			CharSpacingHolder frontSpacing = findSecondHorizontalScaleOp();
			
			double next = 0;
			if (frontSpacing != null)
				next = frontSpacing.getCharSpacing();
			
			//If the previous state already has this value, remove this operator
			if ((next == spacing) && !(behindSpacing instanceof TextRunner)){
				elements.remove(behindSpacing);
				behindSpacing = null;
			}else{
				behindSpacing.setCharSpacing(spacing);
			}
		}else{
			elements.insertElementAt(new CharSpacingOp(spacing), elements.indexOf(getContent()));
		}
		
		if (containsAfter(CharSpacingHolder.class)){
			elements.insertElementAt(new CharSpacingOp(oldSpacing), 
									 elements.indexOf(getContent()) + 1);
		}
	}
	
	private void applyLeading(double spacing){
		double oldSpacing = state.textState.horizontalScale;
		if (oldSpacing == spacing)
			return;
		
		state.textState.horizontalScale = spacing;
		
		if (hasLeadingOp()){
			HorizontalScaleOp behindSpacing = findFirstLeadingOp();
			HorizontalScaleOp frontSpacing = findSecondLeadingOp();
			
			double next = 1;
			if (frontSpacing != null)
				next = frontSpacing.getScale();
			
			//If the previous state already has this value, remove this operator
			if ((next == spacing) && !(behindSpacing instanceof TextRunner)){
				elements.remove(behindSpacing);
				behindSpacing = null;
			}else{
				behindSpacing.setScale(spacing);
			}
		}else{
			elements.insertElementAt(new HorizontalScaleOp(spacing), elements.indexOf(getContent()));
		}
		
		if (containsAfter(HorizontalScaleOp.class)){
			elements.insertElementAt(new HorizontalScaleOp(oldSpacing), 
									 elements.indexOf(getContent()) + 1);
		}
	}
	
	/**
	 * Apply a specific rise to this object
	 * @param spacing
	 */
	private void applyRise(double spacing){
		double oldSpacing = state.textState.rise;
		if (oldSpacing == spacing)
			return;
		
		state.textState.rise = spacing;
		
		if (hasCharSpacingOp()){
			RiseOp behindSpacing = findFirstCharSpacingOp();
			RiseOp frontSpacing = findSecondCharSpacingOp();
			
			double next = 1;
			if (frontSpacing != null)
				next = frontSpacing.getRise();
			
			//If the previous state already has this value, remove this operator
			if ((next == spacing) && !(behindSpacing instanceof TextRunner)){
				elements.remove(behindSpacing);
				behindSpacing = null;
			}else{
				behindSpacing.setRise(spacing);
			}
		}else{
			elements.insertElementAt(new RiseOp(spacing), elements.indexOf(getContent()));
		}
		
		if (containsAfter(RiseOp.class)){
			elements.insertElementAt(new RiseOp(oldSpacing), 
									 elements.indexOf(getContent()) + 1);
		}
	}
	
	private void applyCharSpacing(double spacing){
		double oldSpacing = state.textState.leading;
		if (oldSpacing == spacing)
			return;
		
		state.textState.leading = spacing;
		
		if (hasRiseOp()){
			LeadingOp behindSpacing = findFirstRiseOp();
			LeadingOp frontSpacing = findSecondRiseOp();
			
			double next = 1;
			if (frontSpacing != null)
				next = frontSpacing.getLeading();
			
			//If the previous state already has this value, remove this operator
			if ((next == spacing) && !(behindSpacing instanceof TextRunner)){
				elements.remove(behindSpacing);
				behindSpacing = null;
			}else{
				behindSpacing.setLeading(spacing);
			}
		}else{
			elements.insertElementAt(new LeadingOp(spacing), elements.indexOf(getContent()));
		}
		
		if (containsAfter(LeadingOp.class)){
			elements.insertElementAt(new LeadingOp(oldSpacing), 
									 elements.indexOf(getContent()) + 1);
		}
	}
	
	/**
	 * Return the content node for this page element.
	 */
	public TextRunner getContentNode(){
		return node;
	}
	
	/**
	 * Return true if this element has only blank space
	 */
	public boolean isBlank(){
		//Text in render mode 3 is not checked
		if (!isFlippedBoth())
			return node.getGlyphs(state.textState).isEmpty();
		else
			return false;
	}
	
	protected Shape getOutline(){
		PdfFont textState = state.fontOp.getFont();
		
		TextLayout layout = node.layout(state.textState);
		AffineTransform fontScale = new AffineTransform();
		fontScale.scale(textState.getSize(), textState.getSize());
		layout.transform(fontScale);
		// As in updateBounds, this also refreshes bounds as a side effect.
		bounds = layout.getShape().getBounds2D();

		AffineTransform trans = new AffineTransform(transform);
		trans.concatenate(buildTextTransform());
		trans.scale(textState.getSize(), textState.getSize());
		layout.transform(trans);
		return layout.getShape();
	}
	
	@Override
	protected Shape createShape(){
		return state.matrix.createTransformedShape(getOutline());
	}
	
	/**
	 * Return true if the render mode of this state is 3
	 */
	public boolean isFlippedBoth(){
		if (state.textState.renderMode == 3)
			return true;
		else
			return false;
	}

	private class ElementFactory implements PageTransformer{
				
		@Override
		public ContentObject transform(PDFObjectHost ho, Vector<ContentObject> objects, 
				Collection<? extends ElementList> elementsLists, List<UndoCommand> undos) throws PDFException{
			
			// This builds a self-contained sequence of state, matrix, font, text state, text, end
			// and restore, so the copy draws the same way wherever it is appended.
			List mine = getStateOps();		
			mine.add(new ClipPathOp());
			mine.add(new MatrixOp(new AffineTransform(state.textState.getTextMatrix())));
			
			ImageOp fontOp = state.fontOp.copy();
			
			mine.add(fontOp);
			mine.add(new WordSpacingOp(state.textState.wordSpacing));
			mine.add(new RiseOp(state.textState.rise));
			mine.add(new LeadingOp(state.textState.leading));
			mine.add(new HorizontalScaleOp(state.textState.horizontalScale));
			mine.add(new CharSpacingOp(state.textState.charSpacing));
			mine.add(new RenderModeOp(state.textState.renderMode));
			
			TextRunner node = getContent().copy();
			
			mine.add(node);
			mine.add(new EndTextOp());
			mine.add(new RestoreStateOp());
			
			// Only a font resource that is a dictionary is imported into the target host.
			// Otherwise the copied operator keeps its current resource.
			PdfObject fontObj = fontOp.getFont().getResource().getObject();
			if ((fontObj != null) && (fontObj instanceof PdfDictionary))
				fontOp.setFontResource(HostResources.importFont(ho, (PdfDictionary)fontObj));
			
			// The insert index is the operator count before the append, so undo removes exactly
			// the appended range.
			undos.add(new InsertRangeCommand(mine, ho.getOperators(), ho.getOperators().size()));
			//Add these commands to the operators of ho
			Vector<PaintOp> pageList = ho.getOperators();
			pageList.addAll(mine);
			PageElement group = null;
			
			// A text operator that is neither SimpleTextOp nor TextArrayOp gets no element, and
			// null is returned even though its operators have already been appended.
			if (node instanceof SimpleTextOp){
				group = new ResourceFormGroup((SimpleTextOp)node, state.copy(), 
						HostResources.getFormHost(ho), pageList, objects, null);
			}else if (node instanceof TextArrayOp){
				group = new PageFormGroup((TextArrayOp)node, state.copy(), 
						HostResources.getFormHost(ho), pageList, objects, null);
			}
			
			if (group != null){
				objects.add(group);		
				group.applyClip(undos);
				
				for (ElementList list : elementsLists)
					group.addListener(list);
			}
			
			return group;
		}
	}

	@Override
	public PageTransformer createOperation(){
		return new ElementFactory();
	}
}
