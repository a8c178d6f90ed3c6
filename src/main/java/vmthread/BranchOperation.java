/*
 * Jumps to a fixed instruction index and leaves the stack and symbol table untouched.
 */
package vmthread;

import java.util.HashMap;
import java.util.Stack;

public class BranchOperation implements Operation {
	
	/**
	 * A destination at or past the operation count ends the thread.
	 */
	private int dest;
	
	public BranchOperation(int adest){
		this.dest = adest;
	}

	@Override
	public VMThreadState execute(int programCounter, Stack<Integer> stack, HashMap<String,Integer> symbolTable) {
		return new VMThreadState(VMThreadState.State.Running, dest, 0);
	}

}
