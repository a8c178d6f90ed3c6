/*
 * Leaves the stack and symbol table alone and only moves the program counter forward by one.
 */
package vmthread;

import java.util.HashMap;
import java.util.Stack;

public class NOPOperation implements Operation {

	@Override
	public VMThreadState execute(int programCounter, Stack<Integer> stack, HashMap<String,Integer> symbolTable) {
		return new VMThreadState(VMThreadState.State.Running, programCounter + 1, 0);
	}

}
