// An example caller of vmthread: runs program files as VMThreads that share one symbol table.
// Usage, after the classes are built: java -cp target/classes example/RunThreads.java FILE[:PRIORITY]...
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import vmthread.VMThread;
import vmthread.VMThreadState;

public class RunThreads {

	public static void main(String[] args) throws Exception {
		HashMap<String, Integer> symbolTable = new HashMap<String, Integer>();
		ArrayList<VMThread> threads = new ArrayList<VMThread>();
		HashMap<VMThread, String> files = new HashMap<VMThread, String>();
		// The ticks each thread still has to sit out.
		HashMap<VMThread, Integer> sleeping = new HashMap<VMThread, Integer>();
		for (String arg : args){
			// The priority is split off at the last colon; an argument without a colon gets
			// priority 0.
			int colon = arg.lastIndexOf(':');
			String file = colon < 0 ? arg : arg.substring(0, colon);
			int priority = colon < 0 ? 0 : Integer.parseInt(arg.substring(colon + 1));
			VMThread thread = new VMThread(new BufferedReader(new FileReader(file)), symbolTable, priority);
			threads.add(thread);
			files.put(thread, file);
			sleeping.put(thread, 0);
		}
		// Highest priority first; the sort is stable, so ties keep the argument order.
		threads.sort((a, b) -> b.getPriority() - a.getPriority());
		for (int tick = 1; !threads.isEmpty(); tick++){
			// Iterates over a copy because completed threads are removed from the list inside this
			// loop.
			for (VMThread thread : new ArrayList<VMThread>(threads)){
				// A sleeping thread loses its turn each tick until its count reaches 0, so sleep 3
				// skips the next three ticks.
				int ticksLeft = sleeping.get(thread);
				if (ticksLeft > 0){
					sleeping.put(thread, ticksLeft - 1);
					continue;
				}
				VMThreadState state;
				// A Yielded thread is neither put to sleep nor removed, so it runs again next
				// tick.
				do {
					state = thread.runInstruction();
				} while (state.getState() == VMThreadState.State.Running);
				System.out.println("tick " + tick + ": " + files.get(thread) + " " + state.getState());
				if (state.getState() == VMThreadState.State.Sleeping){
					sleeping.put(thread, state.getTicksToSleep());
				}
				else if (state.getState() == VMThreadState.State.Complete){
					threads.remove(thread);
				}
			}
		}
		// Copied into a TreeMap so the variables print sorted by name.
		for (Map.Entry<String, Integer> variable : new TreeMap<String, Integer>(symbolTable).entrySet()){
			System.out.println(variable.getKey() + " = " + variable.getValue());
		}
	}
}
