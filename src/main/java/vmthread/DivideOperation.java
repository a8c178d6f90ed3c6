/*
 * Pops the divisor and then the dividend, and pushes the quotient truncated toward zero (-7 / 2
 * gives -3); a zero divisor throws ArithmeticException.
 */
package vmthread;

import java.util.HashMap;
import java.util.Stack;

public class DivideOperation implements Operation {

	@Override
	public VMThreadState execute(int programCounter, Stack<Integer> stack, HashMap<String,Integer> symbolTable) {
		int op2 = stack.pop().intValue();
		int op1 = stack.pop().intValue();
		stack.push(op1 / op2);
		return new VMThreadState(VMThreadState.State.Running, programCounter + 1, 0);
	}

}
