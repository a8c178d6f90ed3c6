package vmthread;

import java.util.HashMap;
import java.util.Stack;

/**
 * Yields the VMThread, continuing at the next instruction when resumed
 */
public class YieldOperation implements Operation
{

    @Override
    public VMThreadState execute( final int programCounter,
            final Stack< Integer > stack,
            final HashMap< String, Integer > symbolTable ) {

        // Pointing past this yield means resuming does not hit it again; the stack stays
        // untouched.
        return new VMThreadState( VMThreadState.State.Yielded, programCounter + 1, 0 );
    }
}
