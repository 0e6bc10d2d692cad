package composite;

import java.util.ArrayList;

public final class CompositeCondition implements Condition {
    public final ArrayList<Condition> children = new ArrayList<>();

    // Evaluates every child; true if at least one of them holds
    @Override
    public boolean evaluate() {
        // An empty children list returns false.
        boolean ok = false;
        int size = children.size();
        for (int i = 0; i < size; i++) {
            // There is no early exit. Every child is evaluated even after one returns true, so
            // each child's side effects always run.
            if (children.get(i).evaluate()) {
                ok = true;
            }
        }
        return ok;
    }
}
