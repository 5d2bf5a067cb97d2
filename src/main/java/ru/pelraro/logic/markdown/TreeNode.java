/*
 * A tree node that holds a node-type index, a parent link and a child array that grows on demand;
 * open() and close() do nothing. toString() returns the name at that type index in
 * MarkdownTreeConstants.NODE_NAMES.
 */
package ru.pelraro.logic.markdown;

public class TreeNode implements MarkdownNode
{
  protected MarkdownNode parent;

  protected MarkdownNode[] children;

  protected Object value;

  protected int type;

  public TreeNode(int type)
  {
    this.type = type;
  }

  @Override
  public void open()
  {

  }

  @Override
  public void close()
  {

  }

  @Override
  public void setParent(MarkdownNode node)
  {
    parent = node;
  }

  @Override
  public void setChild(MarkdownNode node, int i)
  {
    // The array is grown to exactly i + 1 slots, so setChild(n, 3) on an empty node makes
    // childCount() return 4 with slots 0 to 2 left null.
    if (children == null)
    {
      children = new MarkdownNode[i + 1];
    }
    else if (i >= children.length)
    {
      MarkdownNode[] c = new MarkdownNode[i + 1];
      System.arraycopy(children, 0, c, 0, children.length);
      children = c;
    }

    children[i] = node;
  }

  @Override
  public MarkdownNode getChild(int i)
  {
    return children[i];
  }

  @Override
  public int childCount()
  {
    return children == null ? 0 : children.length;
  }

  @Override
  public String toString()
  {
    return MarkdownTreeConstants.NODE_NAMES[type];
  }
}
