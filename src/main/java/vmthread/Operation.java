/*
 * Contract for one instruction: change the stack or shared symbols, then report the next state.
 */
package vmthread;

import java.util.HashMap;
import java.util.Stack;

public interface Operation {
	VMThreadState execute(int programCounter, Stack<Integer> stack, HashMap<String,Integer> symbolTable);
}
