// Stand-in for the game's and the engine's C++ library: the one record that every native-method
// shadow writes its calls to, and the engine state that the few natives with an answer read.
package enginestub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeRecord {
    /** One native call: the class and method it reached, with its arguments and the thread it came on. */
    public static final class Call {
        public final String name;
        public final List<Object> args;
        public final String thread = Thread.currentThread().getName();

        Call(String name, Object[] args) {
            this.name = name;
            this.args = Arrays.asList(args);
        }

        @Override
        public String toString() {
            return name + args;
        }
    }

    private static final List<Call> calls = new ArrayList<>();

    private NativeRecord() {
    }

    /** Records a call under "SimpleClassName.method". */
    public static synchronized void record(String name, Object... args) {
        Object[] copy = args.clone();
        for (int i = 0; i < copy.length; i++) {
            if (copy[i] instanceof int[]) copy[i] = Arrays.toString((int[]) copy[i]);
            if (copy[i] instanceof float[]) copy[i] = Arrays.toString((float[]) copy[i]);
        }
        calls.add(new Call(name, copy));
    }

    public static synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized List<Call> calls(String name) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls) {
            if (call.name.equals(name)) found.add(call);
        }
        return found;
    }

    /** The last call of that name, or null. */
    public static synchronized Call last(String name) {
        List<Call> found = calls(name);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Waits up to ten seconds for a call of that name, as native calls arrive on the GL thread. */
    public static Call await(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Call call;
        while ((call = last(name)) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return call;
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
