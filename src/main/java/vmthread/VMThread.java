package vmthread;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * The program is parsed into operations once, in the constructor; runInstruction then executes one
 * per call.
 */
public class VMThread {
	
	// The stack for values on this VMThread.
	private Stack<Integer> stack;
	// The symbol table used by all VMThreads, so we can get values.
	private HashMap<String, Integer> symbolTable;
	// The list of operations we will perform individually on each tick.
	private ArrayList<Operation> operations;
	// The instruction on which we are currently working.
	private int programCounter = 0;
	
	// This VMThread's priority.
	private int priority;
	
	// Creates a VMThread that will simulate the instructions read in the reader.
	// All VMThreads will share the symbol table, but will have their own stack.
	public VMThread(BufferedReader reader, HashMap<String,Integer> symTable)
			throws IOException {
		// The map is kept by reference, so values popped by every thread sharing it are visible
		// here.
		symbolTable = symTable;
		stack = new Stack<Integer>();
		operations = new ArrayList<Operation>();
		
		String line;
		
		// Make this no longer a stream, but an array we can iterate over multiple times.
		ArrayList<String> lines = new ArrayList<String>();
		while((line = reader.readLine()) != null){
			lines.add(line);
		}
		
		// Create a hash map that points to where we found the label.
		HashMap<String, Integer> labelTable = new HashMap<String, Integer>();
		
		// Need to do two passes, first to create the label table, then second to process.
		// The main problem is to determine where the branch label is before the actual
		// branch.
		for (int i = 0; i < lines.size(); i++){
			line = lines.get(i);
			String[] tokens = line.split(" ");
			if (tokens[0].endsWith(":")){
				String label = tokens[0].substring(0, tokens[0].length() - 1);
				if (labelTable.containsKey(label)){
					throw new ProgramFormatException("Duplicate label: " + label);
				}
				// A label must share its line with an instruction, so every index in labelTable
				// holds an operation.
				if (tokens.length < 2){
					throw new ProgramFormatException("Missing instruction after label: " + label);
				}
				// The line index equals the operation index because each line becomes exactly one
				// operation.
				labelTable.put(label, i);
				// This assumes exactly one space after the colon: "loop: add" leaves "add".
				lines.set(i, line.substring(line.indexOf(':') + 2)); // Strip the label from the line
			}
		}
		
		// Now that we've added labels to the label table, populate the operations.
		for (int i = 0; i < lines.size(); i++){
			line = lines.get(i);
			String[] tokens = line.split(" ");
			// Every line, including a blank one, must yield an operation or parsing fails, keeping
			// the indexes aligned.
			operations.add(createOperation(labelTable, tokens));
		}
		
	}
	
	// Create a VMThread that will simulate the instructions read in the reader.
	// All VMThreads will use the same symbol table, but will each have their own
	// stack.  This Constructor also sets its priority to this value.
	public VMThread(BufferedReader reader, HashMap<String,Integer> symTable, int pri)
			throws IOException {
		this(reader, symTable);
		// Set after parsing; the two-argument constructor leaves priority at 0.
		priority = pri;
		
	}

	// Create an Operation from the tokens given from the parser.
	private Operation createOperation(HashMap<String,Integer> labelTable, String[] tokens) {
		String opName = tokens[0];
		if ("push".equals(opName)){
			return new PushOperation(tokens[1]);
		}
		else if ("pop".equals(opName)){
			return new PopOperation(tokens[1]);
		}
		else if ("add".equals(opName)){
			return new AddOperation();
		}
		else if ("subtract".equals(opName)){
			return new SubtractOperation();
		}
		else if ("multiply".equals(opName)){
			return new MultiplyOperation();
		}
		else if ("divide".equals(opName)){
			return new DivideOperation();
		}
		else if ("nop".equals(opName)){
			return new NOPOperation();
		}
		else if ("yield".equals(opName)){
			return new YieldOperation();
		}
		else if ("sleep".equals(opName)){
			// A non-numeric tick count throws NumberFormatException rather than
			// ProgramFormatException.
			return new SleepOperation(Integer.parseInt(tokens[1]));
		}
		else if (opName.startsWith("branch")){
			if (!labelTable.containsKey(tokens[1])){
				throw new ProgramFormatException("Undefined label: " + tokens[1]);
			}
			return createBranchOperation(opName, labelTable.get(tokens[1]).intValue());
		}
		else if (opName.startsWith("compare")){
			return createCompareOperation(opName);
		}
		else{
			throw new ProgramFormatException("Unrecognized operation: " + opName);
		}
	}
	
	// Create an Operation that starts with branch
	private Operation createBranchOperation(String opName, int destIndex){
		if ("branch".equals(opName)){
			return new BranchOperation(destIndex);
		}
		else if ("branchT".equals(opName)){
			return new BranchTrueOperation(destIndex);
		}
		else {
			throw new ProgramFormatException("Unrecognized operation: " + opName);
		}
	}
	
	// Create an Operation for the compare operations.
	private Operation createCompareOperation(String opName){
		if ("compareEQ".equals(opName)){
			return new CompareEQOperation();
		}
		else if ("compareNEQ".equals(opName)){
			return new CompareNEQOperation();
		}
		else if ("compareGT".equals(opName)){
			return new CompareGTOperation();
		}
		else if ("compareGTE".equals(opName)){
			return new CompareGTEOperation();
		}
		else if ("compareLT".equals(opName)){
			return new CompareLTOperation();
		}
		else if ("compareLTE".equals(opName)){
			return new CompareLTEOperation();
		}
		else{
			throw new ProgramFormatException("Unrecognized operation: " + opName);
		}
	}
	
	// Run the instruction pointed to by the program counter.
	// Returns a Complete state once the program counter moves past the last instruction.
	public VMThreadState runInstruction(){
		// Must not be called after Complete has been returned, or on an empty program, since
		// programCounter is then out of range.
		Operation nextOp = operations.get(programCounter);
		VMThreadState state = nextOp.execute(programCounter, stack, symbolTable);
		programCounter = state.getNextInstruction();
		// When the last instruction runs, its own state, even Sleeping or Yielded, is replaced by
		// Complete.
		if (programCounter >= operations.size()){
			return new VMThreadState(VMThreadState.State.Complete, 0, 0);
		}
		else {
			return state;
		}
	}
	
	// Retrieve the value of the given variable.
	public int getValue(String name){
		if (!symbolTable.containsKey(name)){
			throw new UndefinedVariableException("Undefined variable: " + name);
		}
		return symbolTable.get(name).intValue();
		
	}
	
	public int getPriority(){
		return priority;
	}
}
