/*
 * Unchecked error raised when a read names a variable missing from the symbol table.
 */
package vmthread;

public class UndefinedVariableException extends RuntimeException {
	private static final long serialVersionUID = -8316665553888385305L;
	
	public UndefinedVariableException(String msg){
		super(msg);
	}
}
