/*
 * Declares one method, setHeaderDecorator, taking no arguments and returning nothing.
 */
package com.ms.engage.ui;

public interface HeaderDecorable
{
  public void setHeaderDecorator();
}
