package vmthread;

import java.util.HashMap;
import java.util.Stack;

public class PushOperation implements Operation {
	
	private String arg;
	
	public PushOperation(String theArg){
		this.arg = theArg;		
	}

	@Override
	public VMThreadState execute(int programCounter, Stack<Integer> stack, HashMap<String,Integer> symbolTable){
		// push either a literal or retrieve value from symbol table based on if its a number
		// that can be parsed or not.
		try{
			// Anything parseable as an int is a literal, so a name like "12" always pushes 12.
			stack.push(Integer.parseInt(arg));
		}
		catch (NumberFormatException e){
			// Checked explicitly because get would return null for an unknown name.
			if (!symbolTable.containsKey(arg)){
				throw new UndefinedVariableException("Undefined variable: " + arg);
			}
			stack.push(symbolTable.get(arg));
		}
		
		return new VMThreadState(VMThreadState.State.Running, programCounter + 1, 0);
	}

}
