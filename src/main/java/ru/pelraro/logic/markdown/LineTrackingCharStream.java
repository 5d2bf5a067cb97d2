/*
 * Reads characters from a Reader into a circular buffer and records the line and column of every
 * buffered character, so a tokenizer can read ahead, step back and recover token text and
 * positions. The caller starts each token with beginToken(), reads with readChar(), may return
 * characters with backup(), and then asks getImage() and the begin/end line and column getters
 * about the token. fillBuffer() refills the buffer, wrapping to the start or calling
 * expandBuffer() so that the characters of the current token, from tokenBegin up to
 * bufferPosition, are never overwritten.
 */
package ru.pelraro.logic.markdown;

import java.io.IOException;
import java.io.Reader;

public class LineTrackingCharStream
{
  /**
   * Index of the last character handed out; starts at -1 so the first readChar() pre-increments it
   * to 0.
   */
  public int bufferPosition = -1;

  protected int column;

  protected int line;

  /**
   * Set after a CR or LF so the line count is raised when the next character arrives, and a CR
   * followed by LF counts as one line break.
   */
  protected boolean prevCharIsCR;
  protected boolean prevCharIsLF;

  protected Reader reader;

  /**
   * buffer is circular; maxNextCharInd is one past the last character read from the reader, and
   * inBuf is the limit fillBuffer() may read up to.
   */
  protected char[] buffer;
  protected int maxNextCharInd;
  protected int inBuf;
  protected int tabSize = 8;
  protected boolean lineTrackingEnabled = true;

  /**
   * Grows all three parallel arrays by 2048 and moves the current token to index 0. With true the
   * token wraps past the end: for bufferSize 4096, tokenBegin 4000 and bufferPosition 50, the 96
   * tail characters and the 50 head characters are copied, and the position becomes 146 in a
   * 6144-slot buffer.
   */
  protected void expandBuffer(boolean isEnableBuffer)
  {
    char[] newBuffer = new char[bufferSize + 2048];
    int[] newLines = new int[bufferSize + 2048];
    int[] newcolumns = new int[bufferSize + 2048];

    try
    {
      if (isEnableBuffer)
      {
        System.arraycopy(buffer, tokenBegin, newBuffer, 0, bufferSize - tokenBegin);
        System.arraycopy(buffer, 0, newBuffer, bufferSize - tokenBegin, bufferPosition);
        buffer = newBuffer;

        System.arraycopy(lines, tokenBegin, newLines, 0, bufferSize - tokenBegin);
        System.arraycopy(lines, 0, newLines, bufferSize - tokenBegin, bufferPosition);
        lines = newLines;

        System.arraycopy(columns, tokenBegin, newcolumns, 0, bufferSize - tokenBegin);
        System.arraycopy(columns, 0, newcolumns, bufferSize - tokenBegin, bufferPosition);
        columns = newcolumns;

        maxNextCharInd = (bufferPosition += (bufferSize - tokenBegin));
      }
      else
      {
        System.arraycopy(buffer, tokenBegin, newBuffer, 0, bufferSize - tokenBegin);
        buffer = newBuffer;

        System.arraycopy(lines, tokenBegin, newLines, 0, bufferSize - tokenBegin);
        lines = newLines;

        System.arraycopy(columns, tokenBegin, newcolumns, 0, bufferSize - tokenBegin);
        columns = newcolumns;

        maxNextCharInd = (bufferPosition -= tokenBegin);
      }
    }
    catch (Throwable t)
    {
      // Any failure while copying is rethrown as an Error that keeps only the message.
      throw new Error(t.getMessage());
    }


    bufferSize += 2048;
    inBuf = bufferSize;
    tokenBegin = 0;
  }

  /**
   * Reached when readChar() has consumed every character read so far. If the read limit is
   * reached, it first makes room without touching the current token, then reads as many characters
   * as fit between maxNextCharInd and inBuf.
   */
  protected void fillBuffer() throws IOException
  {
    if (maxNextCharInd == inBuf)
    {
      if (inBuf == bufferSize)
      {
        // At the physical end: wrap to the start when more than 2048 slots lie before the token,
        // reading only up to tokenBegin; with no token open (tokenBegin -1 during beginToken) wrap
        // freely; otherwise grow.
        if (tokenBegin > 2048)
        {
          maxNextCharInd = 0;

          bufferPosition = 0;
          inBuf = tokenBegin;
        }
        else if (tokenBegin < 0)
        {
          maxNextCharInd = 0;

          bufferPosition = 0;
        }
        else
        {
          expandBuffer(false);
        }
      }
      else if (inBuf > tokenBegin)
      {
        inBuf = bufferSize;
      }
      else if ((tokenBegin - inBuf) < 2048)
      {
        expandBuffer(true);
      }
      else
      {
        inBuf = tokenBegin;
      }
    }

    try
    {
      int i;
      // End of input closes the reader and becomes an IOException, which the handler below passes
      // on after undoing the position step.
      if ((i = reader.read(buffer, maxNextCharInd, inBuf - maxNextCharInd)) == -1)
      {
        reader.close();
        throw new IOException();
      }
      else
      {
        maxNextCharInd += i;
      }

      return;
    }
    catch (IOException e)
    {
      // Undoes the increment made in readChar(); backup(0) only wraps a negative index to
      // bufferSize - 1.
      --bufferPosition;
      backup(0);

      if (tokenBegin == -1)
      {
        tokenBegin = bufferPosition;
      }

      throw e;
    }
  }

  /**
   * tokenBegin is set to -1 before the read so fillBuffer() may reuse the whole buffer, then it
   * records the index of the token's first character.
   */
  public char beginToken() throws IOException
  {
    tokenBegin = -1;
    char c = readChar();
    tokenBegin = bufferPosition;

    return c;
  }

  /**
   * Parallel to buffer: the line and column of the character stored at each index.
   */
  protected int[] lines;

  protected int[] columns;

  /**
   * Computes the position of a newly read character and stores it at bufferPosition. The column is
   * raised first, then reset to 1 with the line raised when the previous character ended a line;
   * after CR followed by LF the line is raised only on the character after the LF.
   */
  protected void updateLineColumn(char c)
  {
    column++;

    if (prevCharIsLF)
    {
      prevCharIsLF = false;
      line += (column = 1);
    }
    else if (prevCharIsCR)
    {
      prevCharIsCR = false;

      if (c == '\n')
      {
        prevCharIsLF = true;
      }
      else
      {
        line += (column = 1);
      }
    }

    switch (c)
    {
      case '\r':
        prevCharIsCR = true;
        break;
      case '\n':
        prevCharIsLF = true;
        break;
      case '\t':
        // Moves to the next multiple of tabSize: from column 2 the tab takes column 3, drops back
        // to 2 and adds 8 - 2, ending at 8; from column 8 it ends at 16.
        column--;
        column += (tabSize - (column % tabSize));
        break;
      default:
        break;
    }

    lines[bufferPosition] = line;
    columns[bufferPosition] = column;
  }

  public char readChar() throws IOException
  {
    char c;
    // Backed-up characters already have their line and column stored, so they are returned without
    // updating the position again.
    if (backedUpCount > 0)
    {
      --backedUpCount;
      if (++bufferPosition == bufferSize)
      {
        bufferPosition = 0;
      }

      return buffer[bufferPosition];
    }

    // When the next index reaches the characters read so far, fillBuffer() loads more and may
    // reset bufferPosition to 0.
    if (++bufferPosition >= maxNextCharInd)
      fillBuffer();

    c = buffer[bufferPosition];

    updateLineColumn(c);
    return c;
  }

  public int getEndColumn()
  {
    return columns[bufferPosition];
  }

  public int getEndLine()
  {
    return lines[bufferPosition];
  }

  public int getBeginColumn()
  {
    return columns[tokenBegin];
  }

  public int getBeginLine()
  {
    return lines[tokenBegin];
  }

  // Steps back so the given number of already read characters are returned again by readChar()
  public void backup(int amount)
  {

    // The stored lines and columns stay valid, so the getters keep reporting the positions of the
    // re-delivered characters.
    backedUpCount += amount;
    if ((bufferPosition -= amount) < 0)
      bufferPosition += bufferSize;
  }

  public LineTrackingCharStream(Reader dstream, int startline,
    int startcolumn, int buffersize)
  {
    reader = dstream;
    this.line = startline;
    // One below the start value because updateLineColumn() increments before recording, so the
    // first character gets startcolumn.
    this.column = startcolumn - 1;

    this.bufferSize = buffersize;
    this.inBuf = buffersize;


    buffer = new char[buffersize];
    this.lines = new int[buffersize];
    this.columns = new int[buffersize];
  }

  public LineTrackingCharStream(Reader dstream, int startline,
    int startcolumn)
  {
    this(dstream, startline, startcolumn, 4096);
  }

  public void reInit(Reader dstream, int startline,
    int startcolumn, int buffersize)
  {
    reader = dstream;
    this.line = startline;
    this.column = startcolumn - 1;

    // The arrays are reused when the requested size matches the current buffer; the cursors are
    // always reset.
    if (buffer == null || buffersize != buffer.length)
    {
      this.bufferSize = buffersize;
      this.inBuf = buffersize;


      buffer = new char[buffersize];
      this.lines = new int[buffersize];
      this.columns = new int[buffersize];
    }

    prevCharIsLF = prevCharIsCR = false;
    maxNextCharInd = backedUpCount = tokenBegin = 0;
    bufferPosition = -1;
  }

  public void reInit(Reader dstream, int startline,
    int startcolumn)
  {
    reInit(dstream, startline, startcolumn, 4096);
  }

  public String getImage()
  {
    // When the token wraps past the end of the buffer, its text is the tail from tokenBegin joined
    // with the head up to bufferPosition.
    if (bufferPosition >= tokenBegin)
      return new String(buffer, tokenBegin, bufferPosition - tokenBegin + 1);
    else
      return new String(buffer, tokenBegin, bufferSize - tokenBegin) +
        new String(buffer, 0, bufferPosition + 1);
  }

  int bufferSize;
  protected int backedUpCount;

  int tokenBegin;
}
