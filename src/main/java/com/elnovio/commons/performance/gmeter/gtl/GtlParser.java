package com.elnovio.commons.performance.gmeter.gtl;

import gw.pl.util.ExceptionUtil;
import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Utility for parsing GTL files into a set of GTL objects for further analysis.
 */
public class GtlParser
{
  /**
   * Maps the record tag in the first field of each line to the parser for that record type.
   */
  private Map<String, IGtlStatParser> _lineParsers;
  private BufferedReader _reader;
  /**
   * The line read ahead by hasNext and not yet parsed, or null when none is buffered.
   */
  private String _nextLine;

  /**
   * Create a new gtl parser with the default set of line parsers.
   */
  public GtlParser()
  {
    _lineParsers = new HashMap<String, IGtlStatParser>();
    // Called from the constructor, so an override in a subclass runs before that subclass's own
    // fields are set.
    init();
  }

  /**
   * Create and add the default parsers to the map.  By default, the GTL parser is initialized with IGtlStatParser
   * objects for handling ROUNDTRIP, CONTEXT, ATTR, FAILURE, LV and OTHER records.
   */
  public void init()
  {
    addParser( "ROUNDTRIP", new GtlRoundtripParser() );
    addParser( "CONTEXT", new GtlContextParser() );
    addParser( "ATTR", new GtlAttrParser() );
    addParser( "FAILURE", new GtlFailureParser() );
    addParser( "LV", new GtlLvParser() );
    addParser( "OTHER", new GtlOtherParser() );
  }

  /**
   * Adds a new line parser to the set of supported parsers
   *
   * @param key     The record tag (ROUNDTRIP, CONTEXT)
   * @param parser  The parser implementation
   */
  protected void addParser( String key, IGtlStatParser parser )
  {
    // A second parser added for the same tag replaces the first.
    _lineParsers.put( key, parser );
  }

  /**
   * Set the input stream that the GtlParser should read from.
   *
   * @param s The input stream
   */
  public void setInputStream( InputStream s )
  {
    _reader = new BufferedReader( StreamUtil.getInputStreamReader( s ) );
  }

  /**
   * Sets the reader that the GtlParser should read from
   *
   * @param r The reader
   */
  public void setReader( BufferedReader r )
  {
    _reader = r;
  }

  /**
   * Get what the next line the GtlParser will parse without parsing it or advancing the stream
   *
   * @return  The next line in the GTL
   */
  public String peekNextLine()
  {
    return _nextLine;
  }

  /**
   * Get an iterator over the stats in the log file
   *
   * @return  The stats from the log
   */
  public Iterable<IGtlStat> getStats()
  {
    return new Iterable<IGtlStat>()
    {
      public Iterator<IGtlStat> iterator()
      {
        return new GtlParserIterator();
      }
    };
  }

  /**
   * Close the stream for the gtl iterator.
   *
   * @throws IOException  If an error occurs closing the stream
   */
  public void close() throws IOException
  {
    if( _reader != null )
    {
      _reader.close();
      // Clearing the reader makes a second close do nothing, and makes iteration afterwards fail
      // with IllegalStateException.
      _reader = null;
    }
  }

  /**
   * Close the stream for the gtl iterator ignoring any errors.
   */
  public void closeQuietly()
  {
    if( _reader != null )
    {
      IOUtils.closeQuietly( _reader );
      _reader = null;
    }
  }

  /**
   * Parse an arbitrary line in the GTL and return a stat object for it.
   *
   * @param line  A line from the GTL
   * @return  An IGtlStat object for the line
   */
  public IGtlStat parseLine( String line )
  {
    String[] parts = splitLine( line );
    IGtlStatParser aParser = _lineParsers.get( parts[0] );
    // A tag with no registered parser, including a blank line, is rejected instead of silently
    // skipped.
    if( aParser == null )
      throw new IllegalArgumentException( "Could not parse line: " + line );
    return aParser.parseLine( parts );
  }

  /**
   * Split the given line into its separate parts
   *
   * @param line  The line to parse
   * @return  The parts of the line, split by commas
   */
  public static String[] splitLine( String line )
  {
    // Empty fields are kept so positions stay fixed; "A,,B" splits into three parts with an empty
    // middle one.
    return StringUtils.splitPreserveAllTokens( line, ',' );
  }

  public class GtlParserIterator
    implements Iterator<IGtlStat>
  {
    public boolean hasNext()
    {
      if( _reader == null )
        throw new IllegalStateException( "Input stream has not been set" );
      // A line already buffered is kept, so repeated hasNext calls do not read ahead more than
      // once.
      if( _nextLine == null )
      {
        try
        {
          _nextLine = _reader.readLine();
        }
        catch( IOException e )
        {
          // IOExceptions are rethrown unchecked because Iterator methods cannot declare them.
          ExceptionUtil.throwUnchecked( e );
        }
      }
      return _nextLine != null;
    }

    public IGtlStat next()
    {
      if( !hasNext() )
        throw new NoSuchElementException();
      // A line that fails to parse throws here and stays buffered, so the next call retries the
      // same line.
      IGtlStat aStat = parseLine( _nextLine );
      // Clearing the buffer makes the next hasNext read a new line.
      _nextLine = null;
      return aStat;
    }

    public void remove()
    {
      throw new UnsupportedOperationException();
    }
  }
}
