package com.solvalio.graphics.postscript;

import com.solvalio.pdf.PDFException;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;

/**
 * The operators of the PostScript calculator functions (PDF FunctionType 4): arithmetic,
 * relational, boolean and bitwise, conditional and stack operators. Integers stay integers where
 * PostScript keeps them so; angles are in degrees.
 */
public class PostScriptOperator {

	private static final String[] NAMES = { "abs", "add", "atan", "ceiling", "cos", "cvi", "cvr", "div", "exp", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"floor", "idiv", "ln", "log", "mod", "mul", "neg", "round", "sin", "sqrt", "sub", "truncate", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
			"and", "bitshift", "eq", "false", "ge", "gt", "le", "lt", "ne", "not", "or", "true", "xor", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$
			"if", "ifelse", "copy", "dup", "exch", "index", "pop", "roll" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

	private String name;

	private PostScriptOperator(String name) {
		this.name = name;
	}

	/**
	 * @return the operator of that name, or null when the calculator has none.
	 */
	public static PostScriptOperator forName(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name)) {
				return new PostScriptOperator(name);
			}
		}
		return null;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void execute(Stack stack) throws PDFException {
		try {
			run(stack);
		} catch (EmptyStackException | ClassCastException | IndexOutOfBoundsException e) {
			throw new PDFException("PostScript function error in " + name, e); //$NON-NLS-1$
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void run(Stack s) throws PDFException {
		switch (name) {
		case "abs": { Object a = s.pop(); s.push(a instanceof Integer ? (Object) Math.abs((Integer) a) : (Object) Math.abs(num(a))); break; } //$NON-NLS-1$
		case "neg": { Object a = s.pop(); s.push(a instanceof Integer ? (Object) (-(Integer) a) : (Object) (-num(a))); break; } //$NON-NLS-1$
		case "add": case "sub": case "mul": { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Object b = s.pop(), a = s.pop();
			if (a instanceof Integer && b instanceof Integer) {
				long x = (Integer) a, y = (Integer) b;
				long r = name.equals("add") ? x + y : name.equals("sub") ? x - y : x * y; //$NON-NLS-1$ //$NON-NLS-2$
				s.push(r == (int) r ? (Object) (int) r : (Object) (double) r);
			} else {
				double x = num(a), y = num(b);
				s.push(name.equals("add") ? x + y : name.equals("sub") ? x - y : x * y); //$NON-NLS-1$ //$NON-NLS-2$
			}
			break;
		}
		case "div": { double b = num(s.pop()), a = num(s.pop()); s.push(a / b); break; } //$NON-NLS-1$
		case "idiv": { int b = (Integer) s.pop(), a = (Integer) s.pop(); s.push(a / b); break; } //$NON-NLS-1$
		case "mod": { int b = (Integer) s.pop(), a = (Integer) s.pop(); s.push(a % b); break; } //$NON-NLS-1$
		case "atan": { //$NON-NLS-1$
			double den = num(s.pop()), n = num(s.pop());
			double deg = Math.toDegrees(Math.atan2(n, den));
			s.push(deg < 0 ? deg + 360 : deg);
			break;
		}
		case "cos": s.push(Math.cos(Math.toRadians(num(s.pop())))); break; //$NON-NLS-1$
		case "sin": s.push(Math.sin(Math.toRadians(num(s.pop())))); break; //$NON-NLS-1$
		case "exp": { double e = num(s.pop()), b = num(s.pop()); s.push(Math.pow(b, e)); break; } //$NON-NLS-1$
		case "ln": s.push(Math.log(num(s.pop()))); break; //$NON-NLS-1$
		case "log": s.push(Math.log10(num(s.pop()))); break; //$NON-NLS-1$
		case "sqrt": s.push(Math.sqrt(num(s.pop()))); break; //$NON-NLS-1$
		case "ceiling": { Object a = s.pop(); s.push(a instanceof Integer ? a : (Object) Math.ceil(num(a))); break; } //$NON-NLS-1$
		case "floor": { Object a = s.pop(); s.push(a instanceof Integer ? a : (Object) Math.floor(num(a))); break; } //$NON-NLS-1$
		case "round": { Object a = s.pop(); s.push(a instanceof Integer ? a : (Object) Math.floor(num(a) + 0.5)); break; } //$NON-NLS-1$
		case "truncate": { Object a = s.pop(); s.push(a instanceof Integer ? a : (Object) (double) (long) num(a)); break; } //$NON-NLS-1$
		case "cvi": s.push((int) num(s.pop())); break; //$NON-NLS-1$
		case "cvr": s.push(num(s.pop())); break; //$NON-NLS-1$
		case "true": s.push(Boolean.TRUE); break; //$NON-NLS-1$
		case "false": s.push(Boolean.FALSE); break; //$NON-NLS-1$
		case "eq": case "ne": { //$NON-NLS-1$ //$NON-NLS-2$
			Object b = s.pop(), a = s.pop();
			boolean eq = a instanceof Boolean || b instanceof Boolean ? a.equals(b) : num(a) == num(b);
			s.push(name.equals("eq") ? eq : !eq); //$NON-NLS-1$
			break;
		}
		case "gt": { double b = num(s.pop()), a = num(s.pop()); s.push(a > b); break; } //$NON-NLS-1$
		case "ge": { double b = num(s.pop()), a = num(s.pop()); s.push(a >= b); break; } //$NON-NLS-1$
		case "lt": { double b = num(s.pop()), a = num(s.pop()); s.push(a < b); break; } //$NON-NLS-1$
		case "le": { double b = num(s.pop()), a = num(s.pop()); s.push(a <= b); break; } //$NON-NLS-1$
		case "and": case "or": case "xor": { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Object b = s.pop(), a = s.pop();
			if (a instanceof Boolean) {
				boolean x = (Boolean) a, y = (Boolean) b;
				s.push(name.equals("and") ? x & y : name.equals("or") ? x | y : x ^ y); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				int x = (Integer) a, y = (Integer) b;
				s.push(name.equals("and") ? x & y : name.equals("or") ? x | y : x ^ y); //$NON-NLS-1$ //$NON-NLS-2$
			}
			break;
		}
		case "not": { Object a = s.pop(); s.push(a instanceof Boolean ? (Object) !(Boolean) a : (Object) ~(Integer) a); break; } //$NON-NLS-1$
		case "bitshift": { int shift = (Integer) s.pop(), a = (Integer) s.pop(); s.push(shift >= 0 ? a << shift : a >> -shift); break; } //$NON-NLS-1$
		case "if": { //$NON-NLS-1$
			PostScriptBlock proc = (PostScriptBlock) s.pop();
			if ((Boolean) s.pop()) {
				proc.execute(s);
			}
			break;
		}
		case "ifelse": { //$NON-NLS-1$
			PostScriptBlock no = (PostScriptBlock) s.pop(), yes = (PostScriptBlock) s.pop();
			((Boolean) s.pop() ? yes : no).execute(s);
			break;
		}
		case "dup": s.push(s.peek()); break; //$NON-NLS-1$
		case "pop": s.pop(); break; //$NON-NLS-1$
		case "exch": { Object b = s.pop(), a = s.pop(); s.push(b); s.push(a); break; } //$NON-NLS-1$
		case "copy": { //$NON-NLS-1$
			int n = (Integer) s.pop();
			List top = new ArrayList(s.subList(s.size() - n, s.size()));
			s.addAll(top);
			break;
		}
		case "index": { int n = (Integer) s.pop(); s.push(s.get(s.size() - 1 - n)); break; } //$NON-NLS-1$
		case "roll": { //$NON-NLS-1$
			int j = (Integer) s.pop(), n = (Integer) s.pop();
			if (n > 0) {
				List top = new ArrayList(s.subList(s.size() - n, s.size()));
				for (int i = 0; i < n; i++) {
					s.pop();
				}
				int shift = ((j % n) + n) % n;
				for (int i = 0; i < n; i++) {
					s.push(top.get((i - shift + n) % n));
				}
			}
			break;
		}
		default:
			throw new PDFException("Unknown PostScript operator: " + name); //$NON-NLS-1$
		}
	}

	private static double num(Object o) {
		return ((Number) o).doubleValue();
	}
}
