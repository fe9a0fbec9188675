// Stand-in for the Bukkit API (stubs/): a change to an attribute.
package org.bukkit.attribute;

import java.util.Objects;

/**
 * Bukkit's modifier also holds a UUID or key and a slot, which this one does not.
 */
public class AttributeModifier {
    public enum Operation { ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1 }

    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(String name, double amount, Operation operation) {
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public double getAmount() {
        return amount;
    }

    public Operation getOperation() {
        return operation;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AttributeModifier m && m.name.equals(name) && m.amount == amount && m.operation == operation;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, amount, operation);
    }
}
