package com.weltaria.common.ct;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;

/**
 * Evaluates the expressions of the screens, after their placeholders are substituted, with JEXL:
 * "3>2", "'a'=='a' && 1<2", "2*(3+4)".
 */
public class CtExprHelper {
	/**
	 * Strict and non-silent settings make unknown names and bad syntax throw, and the methods
	 * below catch that.
	 */
	private static final JexlEngine jexl = new JexlBuilder().strict(true).silent(false).create();

	/**
	 * True only when the expression evaluates to true; a broken expression counts as false.
	 */
	public static boolean evalExpr(String expr) {
		try {
			// A non-boolean result such as "2+3" also gives false.
			return Boolean.TRUE.equals(jexl.createExpression(expr).evaluate(new MapContext()));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The value as text, a whole number without ".0"; a broken expression gives its own text.
	 */
	public static String calExpr(String expr) {
		try {
			Object val = jexl.createExpression(expr).evaluate(new MapContext());
			// 1.5*2 gives 3.0 and so "3", while 2.5 stays "2.5". Without the infinity check,
			// Infinity would print as 9223372036854775807.
			if (val instanceof Double && ((Double) val) == Math.rint((Double) val) && !Double.isInfinite((Double) val))
				return Long.toString(((Double) val).longValue());
			return String.valueOf(val);
		} catch (Exception e) {
			return expr;
		}
	}
}
