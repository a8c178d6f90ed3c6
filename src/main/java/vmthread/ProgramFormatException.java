/*
 * Unchecked error for malformed program text: bad labels, unknown operations.
 */
package vmthread;

public class ProgramFormatException extends RuntimeException {
	private static final long serialVersionUID = -4423901388485322471L;
	
	public ProgramFormatException(String msg){
		super(msg);
	}
}
