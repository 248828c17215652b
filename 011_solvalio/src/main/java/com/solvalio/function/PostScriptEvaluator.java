package com.solvalio.function;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.util.Stack;

/**
 * clampedInputs is reused across calls, so one evaluator must not be shared between concurrent
 * evaluations.
 */
public class PostScriptEvaluator implements FunctionEvaluator {

	private PostScriptFunction function;
	private float[] clampedInputs;

	PostScriptEvaluator(PostScriptFunction function) {
		this.function = function;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public float[] evaluate(float[] inputs, float[] outputs) throws PDFException {
		// Clamp inputs to their valid ranges
		if (clampedInputs == null || clampedInputs.length != inputs.length)
			clampedInputs = new float[inputs.length];
		// Each input is clamped to its domain pair. More inputs than domain pairs throw.
		for (int i = 0; i < inputs.length; i++)
			clampedInputs[i] = Math.min(Math.max(inputs[i], function.domain[i][0]), function.domain[i][1]);

		// Push inputs into the stack
		Stack stack = new Stack();
		for (int i = 0; i < inputs.length; i++)
			stack.push(Double.valueOf(clampedInputs[i]));

		// Run the program
		function.program.execute(stack);

		// Take floats out of the stack, in reverse order (the top of the stack
		// will
		// correspond to the last output value)
		if (outputs == null || outputs.length != function.range.length)
			outputs = new float[function.range.length];

		// The stack top fills the last output. When the stack holds more values than outputs, only
		// the topmost are used. When it holds fewer, the leading slots are left as they were.
		for (int i = outputs.length - 1; stack.size() > 0 && i >= 0; i--) {
			outputs[i] = ColorUtil.toFloat(stack.pop());

			// Make sure result is in the valid range
			outputs[i] = Math.min(Math.max(outputs[i], function.range[i][0]), function.range[i][1]);
		}

		return outputs;
	}
}
