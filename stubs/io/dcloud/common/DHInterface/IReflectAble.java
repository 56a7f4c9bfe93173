/*
 * Stand-in for the hosting uni-app (DCloud) runtime's marker interface for classes it reaches by
 * reflection.
 */
package io.dcloud.common.DHInterface;

public interface IReflectAble {
}
