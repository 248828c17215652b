/*
 * Defines number parsing, formatting, validation and calculation helpers for field scripts by
 * evaluating one script text in a given scope. AFMakeNumber keeps only digits, dots, commas and
 * minus signs; with a comma and no dot, the first comma becomes a decimal point unless exactly
 * three characters follow the last comma: "1,5" gives 1.5, "1,234" gives 1234. Format helpers
 * rewrite event.value, keystroke and range helpers set event.rc, and AFSimple_Calculate combines
 * getField values, counting unreadable ones as 0. The helpers look up event and getField only when
 * called, so the scope must supply them then.
 */
package com.solvalio.pdf.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * The form functions the field scripts of the properties dialog call (Format: Number and
 * Percentage, Validate: range, Calculate: the calculation of the selected fields): AFMakeNumber,
 * AFNumber_Format, AFNumber_Keystroke, AFPercent_Format, AFPercent_Keystroke, AFRange_Validate and
 * AFSimple_Calculate, defined in a document's script scope.
 */
public class AFormFunctions {

	/**
	 * The separators of the separator styles, by style: thousands then decimal.
	 */
	private static final String SCRIPT = ""
			+ "var AF_SEPARATORS = [[',', '.'], ['', '.'], ['.', ','], ['', ','], ['\\'', '.']];\n"
			+ "function AFMakeNumber(s) {\n"
			+ "  if (typeof s == 'number') return s;\n"
			+ "  if (s == null) return null;\n"
			+ "  s = String(s).replace(/[^0-9.,\\-]/g, '');\n"
			+ "  if (s.indexOf(',') >= 0 && s.indexOf('.') < 0 && s.lastIndexOf(',') != s.length - 4) s = s.replace(',', '.');\n"
			+ "  else s = s.replace(/,/g, '');\n"
			+ "  var n = parseFloat(s);\n"
			+ "  return isNaN(n) ? null : n;\n"
			+ "}\n"
			+ "function AFFormatNumber(n, nDec, sepStyle) {\n"
			+ "  var sep = AF_SEPARATORS[sepStyle] || AF_SEPARATORS[0];\n"
			+ "  var parts = Math.abs(n).toFixed(nDec).split('.');\n"
			+ "  var whole = parts[0].replace(/\\B(?=(\\d{3})+(?!\\d))/g, sep[0]);\n"
			+ "  return parts.length > 1 ? whole + sep[1] + parts[1] : whole;\n"
			+ "}\n"
			+ "function AFNumber_Format(nDec, sepStyle, negStyle, currStyle, strCurrency, bCurrencyPrepend) {\n"
			+ "  var n = AFMakeNumber(event.value);\n"
			+ "  if (event.value === '' || n == null) return;\n"
			+ "  var s = AFFormatNumber(n, nDec, sepStyle);\n"
			+ "  if (strCurrency) s = bCurrencyPrepend ? strCurrency + s : s + strCurrency;\n"
			+ "  if (n < 0) s = negStyle == 2 || negStyle == 3 ? '(' + s + ')' : '-' + s;\n"
			+ "  event.value = s;\n"
			+ "}\n"
			+ "function AFNumber_Keystroke(nDec, sepStyle) {\n"
			+ "  if (event.willCommit) { event.rc = event.value === '' || AFMakeNumber(event.value) != null; return; }\n"
			+ "  event.rc = /^[0-9.,\\-\\s'$]*$/.test(event.change);\n"
			+ "}\n"
			+ "function AFPercent_Format(nDec, sepStyle) {\n"
			+ "  var n = AFMakeNumber(event.value);\n"
			+ "  if (event.value === '' || n == null) return;\n"
			+ "  event.value = (n < 0 ? '-' : '') + AFFormatNumber(n * 100, nDec, sepStyle) + '%';\n"
			+ "}\n"
			+ "function AFPercent_Keystroke(nDec, sepStyle) { AFNumber_Keystroke(nDec, sepStyle); }\n"
			+ "function AFRange_Validate(bGreater, nGreater, bLess, nLess) {\n"
			+ "  var n = AFMakeNumber(event.value);\n"
			+ "  if (event.value === '' || n == null) return;\n"
			+ "  event.rc = !(bGreater && n < nGreater) && !(bLess && n > nLess);\n"
			+ "}\n"
			+ "function AFSimple_Calculate(op, fields) {\n"
			+ "  if (typeof fields == 'string') fields = fields.split(/\\s*,\\s*/);\n"
			+ "  var result = op == 'PRD' ? 1 : 0, count = 0;\n"
			+ "  for (var i = 0; i < fields.length; i++) {\n"
			+ "    var f = getField(fields[i]);\n"
			+ "    var n = f == null ? null : AFMakeNumber(f.value);\n"
			+ "    if (n == null) n = 0;\n"
			+ "    if (op == 'PRD') result *= n;\n"
			+ "    else if (op == 'MIN') result = count == 0 ? n : Math.min(result, n);\n"
			+ "    else if (op == 'MAX') result = count == 0 ? n : Math.max(result, n);\n"
			+ "    else result += n;\n"
			+ "    count++;\n"
			+ "  }\n"
			+ "  if (op == 'AVG' && count > 0) result /= count;\n"
			+ "  event.value = result;\n"
			+ "}\n";

	/**
	 * Defines the functions in a script scope.
	 */
	public static void define(Context cx, Scriptable scope) {
		cx.evaluateString(scope, SCRIPT, "AForm", 1, null); //$NON-NLS-1$
	}
}
