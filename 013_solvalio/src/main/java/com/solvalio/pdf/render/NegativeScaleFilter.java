/*
 * Rewrites a list of paint operations so that image operations with a negative font scale are
 * drawn with a positive scale inside a vertically flipped text state. It tracks one static
 * GraphicsContext, a flipped flag and two parallel stacks that save both on FontOperator and
 * restore them on RestoreStateOp. FormOp content goes through the same method recursively and
 * shares that state. Because the state is static, calls are not independent: firstRun true resets
 * everything, while nested calls pass false to continue from the caller's state.
 */
package com.solvalio.pdf.render;

import com.solvalio.font.PdfFont;
import com.solvalio.pdf.render.operators.CharSpacingOp;
import com.solvalio.pdf.render.operators.ClipPathOp;
import com.solvalio.pdf.render.operators.FontOperator;
import com.solvalio.pdf.render.operators.FormOp;
import com.solvalio.pdf.render.operators.HorizontalScaleOp;
import com.solvalio.pdf.render.operators.ImageOp;
import com.solvalio.pdf.render.operators.LeadingOp;
import com.solvalio.pdf.render.operators.MatrixOp;
import com.solvalio.pdf.render.ops.PaintOp;
import com.solvalio.pdf.render.operators.RestoreStateOp;
import com.solvalio.pdf.render.operators.RiseOp;
import com.solvalio.pdf.render.ops.TransformableOp;
import com.solvalio.pdf.render.operators.WordSpacingOp;
import com.solvalio.pdf.render.operators.state.GraphicsContext;

import java.awt.geom.AffineTransform;
import java.util.Collection;
import java.util.Stack;
import java.util.Vector;

public class NegativeScaleFilter {

	private static boolean flipped = false;
	private static GraphicsContext graphicsState = new GraphicsContext();
	private static Stack<GraphicsContext> stateStack = new Stack<GraphicsContext>();
	private static Stack<Boolean> flagStack = new Stack<Boolean>();
	
	public static Vector<PaintOp> transformCommands(Collection<PaintOp> commands, boolean firstRun){
		// Only the top-level call resets; form recursion keeps the current flip and stacks.
		if(firstRun){
			flipped = false;		
			graphicsState = new GraphicsContext();
			stateStack = new Stack<GraphicsContext>();
			flagStack = new Stack<Boolean>();
		}
		Vector<PaintOp> result = new Vector<PaintOp>(commands.size());
		for(PaintOp command : commands){
			if(command instanceof TransformableOp){
				if(command instanceof ImageOp){
					PdfFont font = ((ImageOp) command).getFont();
					// A negative scale is replaced by its absolute value, and the flip operators
					// are emitted only when entering a flipped run, ahead of this command, which
					// is added at the end of the loop.
					if(font.getScale() < 0){
						((ImageOp) command).setFont(font.deriveFont(- font.getScale()));
						if(!flipped){
							flipped = true;
							emitFlipCommands(graphicsState.state, result);
						}
					} else if(flipped){
						emitFlipCommands(graphicsState.state, result);
						flipped = false;							
					}
				} else {
					// While flipped, resetMatrix is called on the command before it updates
					// graphicsState.
					if(flipped)
						((TransformableOp) command).resetMatrix();
					((TransformableOp) command).applyTo(graphicsState);
					// For a clip path in flipped mode, the clip is added here, and a MatrixOp
					// built from an identity transform, reset and applied the same way, takes its
					// place at the end of the loop.
					if((command instanceof ClipPathOp) && flipped){
						result.add(command);
						MatrixOp newCommand = new MatrixOp(new AffineTransform());
						newCommand.resetMatrix();
						newCommand.applyTo(graphicsState);
						command = newCommand;
					}
				}
			} else if(command instanceof FontOperator){
				stateStack.push(graphicsState.snapshot());
				flagStack.push(flipped);
			} else if(command instanceof RestoreStateOp) {
				// An unmatched restore falls back to a fresh context and unflipped state instead
				// of popping an empty stack.
				if(stateStack.isEmpty()){
					graphicsState = new GraphicsContext();
					flipped = false;
				} else {
					graphicsState = stateStack.pop();
					flipped = flagStack.pop();
				}
			} else if(command instanceof FormOp){
				Vector<PaintOp> formCommands = ((FormOp) command).getContent().getCommands();
				Vector<PaintOp> processed = transformCommands(formCommands, false);
				// The form's own command vector is refilled in place, so the form holds the
				// rewritten commands.
				formCommands.clear();
				formCommands.addAll(processed);
			}
			result.add(command);
		}		
		return result;
	}

	/**
	 * Negates each nonzero word spacing, char spacing, leading and rise, always negates horizontal
	 * scale and scales the matrix by (1,-1), changing state and appending one operator per change.
	 * Running it twice gives back the starting values; for example, rise 3 becomes -3 and then 3
	 * again.
	 */
	private static void emitFlipCommands(GraphicsState state, Vector<PaintOp> targetList) {
		if(state.wordSpacing != 0){
			state.wordSpacing = -state.wordSpacing;
			targetList.add (new WordSpacingOp(state.wordSpacing));
		}
		if(state.charSpacing != 0){
			state.charSpacing = -state.charSpacing;
			targetList.add (new CharSpacingOp(state.charSpacing));
		}
		if(state.leading != 0){
			state.leading = -state.leading;
			targetList.add(new LeadingOp(state.leading));
		}
		if (state.rise != 0){
			state.rise = -state.rise;
			targetList.add (new RiseOp(state.rise));
		}
		state.horizontalScale = -state.horizontalScale;		
		targetList.add (new HorizontalScaleOp(state.horizontalScale));
		state.getMatrix().scale(1, -1);
		// A copy of the matrix is passed, so later changes to state leave the emitted operator
		// unchanged.
		targetList.add(new MatrixOp(new AffineTransform(state.getMatrix())));
	}
}
