/*
 * Advances one instruction but returns the Sleeping state with the tick count fixed at
 * construction, so the caller can act on it.
 */
package vmthread;

import java.util.HashMap;
import java.util.Stack;

public class SleepOperation implements Operation {
	private int numTicks;
	public SleepOperation(int ticks){
		this.numTicks = ticks;
	}

	@Override
	public VMThreadState execute(int programCounter, Stack<Integer> stack, HashMap<String,Integer> symbolTable) {
		return new VMThreadState(VMThreadState.State.Sleeping, programCounter + 1, numTicks);
	}

}
