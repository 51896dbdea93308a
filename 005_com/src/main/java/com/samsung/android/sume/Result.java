/*
 * Carries one outcome of a run: its Event, the contents id, an optional output ByteBuffer, the
 * models applied and extra values in a PDKMap. Finality is fixed at construction from the event
 * and can later be forced by setError, while setEvent leaves it unchanged.
 */
package com.samsung.android.sume;

import com.samsung.android.sume.nn.Model;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class Result {

  private static final String TAG= "Result";

  private Event event;

  private PDKMap extra= new PDKMap();

  private int contentsId;

  private ByteBuffer buffer;

  private List<Model> appliedModels;

  private boolean isFinal;

  public Result( Event event) {
    this.event= event;
    // Built from an Event alone, only an error event is final.
    isFinal= event.isError();
  }

  public Result( Reply msg ) {
    event= msg.getEvent();

    this.contentsId= msg.getContentsId();

    // From a Reply, an error or INFO_FINISH_RUN marks the last result.
    isFinal= (event.isError() || ( event == Event.INFO_FINISH_RUN ));
  }

  /**
   * Keeps event, contents id, applied models and finality.
   */
  void clear() {
    buffer= null;
    extra.clear();
  }

  public boolean containsExtra( String tag)
  {
    return extra.containsKey( tag);
  }

  @Override
  public boolean equals( Object o)
  {
    return Optional.ofNullable( o).map( obj ->
    {
      // Equality is by event alone, so results with different contents but the same event are
      // equal, and a bare Event compares the same way.
      if ( obj instanceof Result )
        return ((Result) obj ).event == event;
      else if ( obj instanceof Event )
        return (( Event) obj ) == event;
      else
        return super.equals( o);
    }).orElse(false);
  }

  public List<Model> getAppliedModels() {
    return appliedModels;
  }

  public ByteBuffer getBuffer() {
    return buffer;
  }

  public int getContentsId()
  {
    return contentsId;
  }

  public int getContentsPosition()
  {
    // an offset given by the caller is kept in extra.
    return contentsId - (Integer ) extra.getOrDefault( "offset", 0);
  }

  public Event getEvent() {
    return event;
  }

  public <T> T getExtra( String tag) {
    return extra.get( tag);
  }

  public ConcurrentHashMap<String, Object> getExtra() {
    return extra;
  }

  public boolean isApplied( Model model)
  {
    // Matches by identity, and with no list set no model counts as applied.
    return Optional.ofNullable( appliedModels).orElseGet( ArrayList::new)
        .stream().anyMatch( applied -> ( applied == model));
  }

  public boolean isError() { return event.isError(); }

  public boolean isFinal()
  {
    return isFinal;
  }

  public boolean isOk()
  {
    return event.isOk();
  }

  public boolean isUnsupportedContent()
  {
    return this.event == Event.WARN_UNSUPPORTED_CONTENT;
  }

  public void setAppliedModels( List<Model> appliedModels)
  {
    this.appliedModels= appliedModels;
  }

  public void setBuffer( ByteBuffer buffer)
  {
    this.buffer= buffer;
  }

  public void setEvent( Event event )
  {
    this.event= event;
  }

  /**
   * Marks this result as the final one of a failed run; the exception is kept under "exception".
   */
  public Result setError( Exception e)
  {
    extra.put( "exception", e);
    isFinal= true;
    return this;
  }

  public Result setExtra( String tag, Object value)
  {
    extra.put( tag, value );
    return this;
  }

  public Result setExtra( ConcurrentHashMap<String, Object> more)
  {
    extra.putAll( more );
    return this;
  }
}
