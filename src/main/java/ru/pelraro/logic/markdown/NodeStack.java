package ru.pelraro.logic.markdown;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack with marks and groups.
 *
 * Marks are indicators of a subsequence. Groups are marked subsequences.
 */
public class NodeStack {

  private List<MarkdownNode> nodes = new ArrayList<MarkdownNode>();
  private List<Integer> savedMarks = new ArrayList<Integer>();
  private int top = 0;
  private int mark = 0;
  private boolean matched;

  public void clear() {
    nodes.clear();
    savedMarks.clear();
    top = 0;
    mark = 0;
  }

  /** Returns the first node pushed onto the stack. */
  public MarkdownNode peek() {
    return nodes.get(0);
  }

  public void push(MarkdownNode n) {
    nodes.add(n);
    ++top;
  }

  /** Pops a node off the stack. */
  public MarkdownNode pop() {
    --top;
    // Popping below the current mark leaves that group, so the previous mark is restored.
    if (top < mark) {
      mark = savedMarks.remove(savedMarks.size() - 1);
    }
    return nodes.remove(nodes.size() - 1);
  }

  /**
   * Returns the number of allowable pops.
   * <p/>
   * The number of allowable pops is the difference between the current state
   * and the current mark.
   */
  public int depth() {
    return top - mark;
  }

  /**
   * Backs up to the current mark.
   *
   * @param n unused
   */
  public void rollbackTo(MarkdownNode n) {
    while (top > mark) {
      pop();
    }
    // Assumes a saved mark exists; called without a matching setMark this throws.
    mark = savedMarks.remove(savedMarks.size() - 1);
  }

  /**
   * Marks a subgroup header.
   */
  public void setMark(MarkdownNode n) {
    savedMarks.add(mark);
    mark = top;
    n.open();
  }

  /**
   * Closes the current group. If the condition holds, the nodes pushed since
   * the mark become children of the given node, which is then pushed;
   * otherwise only the prior mark is restored.
   */
  public void finishGroup(MarkdownNode n, boolean condition) {
    if (condition) {
      // Count is taken before the mark is restored, so only nodes pushed since setMark become
      // children.
      int i = depth();
      mark = savedMarks.remove(savedMarks.size() - 1);
      while (i-- > 0) {
        MarkdownNode top = pop();
        top.setParent(n);
        // Nodes come off in reverse, so the index i puts each child back in push order: the last
        // popped gets index 0.
        n.setChild(top, i);
      }
      n.close();
      push(n);
      matched = true;
    } else {
      // On failure the grouped nodes stay on the stack; only the mark is dropped.
      mark = savedMarks.remove(savedMarks.size() - 1);
      matched = false;
    }
  }

}
