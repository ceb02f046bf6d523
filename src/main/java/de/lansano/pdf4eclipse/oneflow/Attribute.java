package de.lansano.pdf4eclipse.oneflow;

// Marker for the attribute types attached to a print component.
public interface Attribute {
}
