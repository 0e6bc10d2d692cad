package composite;

/** One predicate; CompositeCondition holds several. */
public interface Condition {
    boolean evaluate();
}
