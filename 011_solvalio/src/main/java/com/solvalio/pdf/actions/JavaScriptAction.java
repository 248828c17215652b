package com.solvalio.pdf.actions;

/**
 * A JavaScript action. The script is the text of the JS entry, whether it was stored as a string
 * or as a stream.
 */
public class JavaScriptAction extends Action {
	private String script;

	public JavaScriptAction(String script) {
		this.script = script;
	}

	@Override
	public String getSubtype() {
		return "JavaScript"; //$NON-NLS-1$
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}
}
