/*
 * Enumerates the calculator's states: INIT, INPUT_NUM, INPUT_OP and RESULT.
 */
package jp.garrevo.fuwapukacalc.calc;

public enum CalcState {
	INIT,
	INPUT_NUM,
	INPUT_OP,
	RESULT
}
