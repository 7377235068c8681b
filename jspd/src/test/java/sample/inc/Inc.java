/*
 * Gives the weaver a range of method shapes to trace: a constructor, a static method, a method
 * that calls nothing, toString, and a String-taking method, all reached from all() directly or
 * through work().
 */
package sample.inc;

/** Included by prefix: default method tracing. */
public class Inc {
	public Inc() {
		Math.abs(1);
	}

	public int work() {
		return stat() + simple();
	}

	public static int stat() {
		return Math.abs(-2);
	}

	public int simple() {
		return 3;
	}

	public int skipMe() {
		return Math.abs(-4);
	}

	public int noTrace() {
		return Math.abs(-5);
	}

	public String toString() {
		return String.valueOf(work());
	}

	public String echo(String s) {
		return s.trim();
	}

	public int all() {
		return work() + skipMe() + noTrace() + toString().length() + echo(" hi ").length();
	}
}
