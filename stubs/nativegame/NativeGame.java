// Stand-in for the native game (stubs/): the shadows beside this file take the calls that the
// Java layer makes to the game's native methods; each call is recorded and printed.
package nativegame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NativeGame {

	/** One call that reached the game: the method, its arguments and the thread it came on. */
	public static final class Call {
		public final String name;
		public final List<Object> args;
		public final String thread;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = Arrays.asList(args);
			this.thread = Thread.currentThread().getName();
		}

		@Override
		public String toString() {
			return name + args + " on " + thread;
		}
	}

	private static final List<Call> calls = new CopyOnWriteArrayList<Call>();

	static void record(String name, Object... args) {
		Call call = new Call(name, args);
		calls.add(call);
		System.out.println("native game <- " + call);
	}

	public static List<Call> calls(String name) {
		List<Call> named = new ArrayList<Call>();
		for (Call call : calls) {
			if (call.name.equals(name)) {
				named.add(call);
			}
		}
		return named;
	}

	public static List<Call> calls() {
		return new ArrayList<Call>(calls);
	}

	public static void reset() {
		calls.clear();
	}
}
