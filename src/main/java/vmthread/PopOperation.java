/*
 * Pops the top stack value and stores it under a fixed variable name in the shared symbol table,
 * replacing any earlier value.
 */
package vmthread;

import java.util.HashMap;
import java.util.Stack;

public class PopOperation implements Operation {
	
	private String varName;
	
	public PopOperation(String name){
		this.varName = name;
	}

	@Override
	public VMThreadState execute(int programCounter, Stack<Integer> stack, HashMap<String,Integer> symbolTable){
		symbolTable.put(varName, stack.pop());
		return new VMThreadState(VMThreadState.State.Running, programCounter + 1, 0);
	}

}
