/*
 * Enumerates the calculator's operation codes: the four arithmetic operations plus OP_SUM and
 * OP_NONE.
 */
package jp.garrevo.fuwapukacalc.calc;

public enum CalcOp {
	OP_ADD,
	OP_SUB,
	OP_MUL,
	OP_DIV,
	OP_SUM,
	OP_NONE,
}
