/*
 * Minimal entry point that only prints a greeting to standard output.
 */
package dummy.test;

public class RunThis {

	
	public static void main(String[] args) {
		System.out.println("Hello!");
	}

}
