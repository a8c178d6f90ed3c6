/*
 * Pops one value and jumps to the fixed index only when it equals 1; any other value, such as 2 or
 * -1, falls through to the next instruction.
 */
package vmthread;

import java.util.HashMap;
import java.util.Stack;

public class BranchTrueOperation implements Operation {
	private int dest;
	
	public BranchTrueOperation(int adest){
		this.dest = adest;
	}

	@Override
	public VMThreadState execute(int programCounter, Stack<Integer> stack, HashMap<String,Integer> symbolTable) {
		int value = stack.pop().intValue();
		if (value == 1){
			return new VMThreadState(VMThreadState.State.Running, dest, 0);
		}
		else{
			return new VMThreadState(VMThreadState.State.Running, programCounter + 1, 0);
		}
	}

}
