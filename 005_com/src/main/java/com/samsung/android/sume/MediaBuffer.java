/*
 * Holds one media payload with its MediaFormat, id, bit flags and a map of extra values, and hands
 * the payload out as whatever type a caller asks for. setData sorts each payload into a BufferType
 * and picks a conversion to ByteBuffer, and getTypedData returns the stored object, applies a
 * caller's transform, or builds that ByteBuffer view once and caches it. HardwareBuffer payloads
 * are copied to and from direct ByteBuffers by native methods that read shape and color format
 * from a JSON string, and parceling always sends the payload as a HardwareBuffer. close, block and
 * open form a gate that, while the buffer is closed, lets the first caller through and holds later
 * ones until open releases them one by one.
 */
package com.samsung.android.sume;

import android.hardware.HardwareBuffer;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MediaBuffer class is a subset of JAVA DataBuffer for media data.
 * It also provides access to additional information.
 *
 * To access a media or its attributes, only one entry point is provided as given:
 *
 *    1) getTypedData( Class, Function )
 *
 * where Class is the type of target and Function is a functional interface used for transforming from  original(given at .ctor) to that of the target.
 * Note that transform interface is defined as JAVA lambda.
 */
public final class MediaBuffer implements Parcelable, Cloneable {

  private static final String TAG="MediaBuffer";

  static {
    // The native methods declared below resolve from this library, so it must load before any
    // instance calls them.
    System.loadLibrary("sume_mediabuffer_jni."+ "media"+ ".samsung");
  }

  @Retention( RetentionPolicy.SOURCE)
  public @interface Flag {}

  /**
   * Flag values are distinct bits combined by setFlags(int) and tested by hasFlag; for example
   * END_OF_IMAGE then KEEP_CONCURRENT gives flags 5, and hasFlag(END_OF_FRAME) is then false.
   */
  public static final int END_OF_IMAGE =  1;

  public static final int END_OF_FRAME =  2;

  public static final int KEEP_CONCURRENT =  (4);

  /**
   * Conversions registered under a class name as returned by getName(); wrapDataObj uses the one
   * for dataObj's class when no per-buffer wrapper was set, and every instance shares this one
   * static map.
   */
  private  static final HashMap<String, Function<Object, ByteBuffer> > transformDeposit = new HashMap<>();

  public enum State { OPEN,  CLOSE };

  private int id;

  private MediaFormat format;

  // buffer data should be set by one of setData() only.
  private BufferType bufferType= BufferType.NONE;

  /**
   * ByteBuffer view of the payload, set directly for a ByteBuffer or filled in lazily by
   * wrapDataObj, after which later calls reuse it.
   */
  private transient ByteBuffer data;

  /**
   * Payload that is not a ByteBuffer (another Buffer, a HardwareBuffer, a List or any other
   * object); null when the payload is a ByteBuffer.
   */
  private transient Object dataObj;

  /**
   * Conversion from dataObj to ByteBuffer chosen in setData; null makes wrapDataObj fall back to
   * the registered transform.
   */
  private transient Function<Object, ByteBuffer> dataWrapper;

  /**
   * Address of the locked HardwareBuffer, or 0 when not locked; lockHwBuffer and unlockHwBuffer
   * use 0 as the unlocked marker so the native unlock runs once per lock.
   */
  private transient AtomicLong dataAddr = new AtomicLong( 0);

  private ConcurrentHashMap<String, Object> extra = new ConcurrentHashMap<>();

  private transient Object sideChannel;

  private long flags;

  /**
   * state, blockCount, lock and cond make up the gate used by close, block and open; Object.clone
   * copies these references, so clones share one gate.
   */
  private transient AtomicReference<State> state = new AtomicReference<>( State.OPEN);

  private transient AtomicInteger blockCount= new AtomicInteger( 0);

  private final transient ReentrantLock lock= new ReentrantLock();

  private transient Condition cond;


  public static final Parcelable.Creator<MediaBuffer> CREATOR= new Parcelable.Creator<>() { // anonymous implementation

    @Override public MediaBuffer createFromParcel( Parcel in) {
      return new MediaBuffer( in);
    }

    @Override public MediaBuffer[] newArray( int size) {
      return new MediaBuffer[size];
    }
  };

  /**
   * A new buffer has id -1 and no payload, so bufferType stays NONE until setData is called.
   */
  public MediaBuffer( MediaFormat fmt ) {
    format = fmt;
    id = -1;
  }

  public MediaBuffer( MediaFormat fmt, Buffer buffer) {
    this(fmt);
    setData( buffer);
  }

  /**
   * Allocates fmt.size() bytes cast to int: HEAP gives a direct ByteBuffer, SHARED a
   * HardwareBuffer blob that is size wide and 1 high, and any other type returns a buffer with no
   * payload.
   */
  public static MediaBuffer alloc(BufferType flags, MediaFormat fmt )
  {
    final var size = (int) fmt.size();

    Log.d( TAG, "alloc: size="+ size);

    final var mb = new MediaBuffer(fmt);

    switch ( flags) {
      case HEAP:
        mb.setData( ByteBuffer.allocateDirect( size ));
        break;

      case SHARED:
        mb.setData( HardwareBuffer.create( size, 1, HardwareBuffer.BLOB, 1, 51L));
        break;
    }

    return mb;
  }

  /**
   * Only the OPEN to CLOSE transition creates a fresh Condition, so closing twice keeps the one
   * that waiters already hold.
   */
  public void close() { if ( state.compareAndSet( State.OPEN, State.CLOSE)) cond= lock.newCondition(); }

  /**
   * Copies references, not contents: dest shares the payload, the wrapper and even the same
   * dataAddr counter, so a lock taken through one is seen by the other. Extra entries are merged
   * into dest's map, leaving its other keys in place, and the gate is not copied.
   */
  public void copyTo( MediaBuffer dest) {
    dest.id= id;
    dest.format= format;
    dest.bufferType = bufferType;
    dest.data= data;
    dest.dataObj=dataObj;
    dest.dataWrapper= dataWrapper; // reset in setData()
    dest.dataAddr= dataAddr;
    dest.extra.putAll( extra);
    dest.sideChannel= sideChannel;
    dest.flags= flags;
  }

  public AtomicInteger getBlockCount() {
    return blockCount;
  }

  public BufferType getBufferType() { return bufferType; }

  public Condition getCondition() { return cond; }

  /**
   * Prefers dataObj over any cached ByteBuffer view, so the caller gets the payload as it was
   * given.
   */
  public Object getData() {
    return (dataObj != null) ? dataObj : data;
  }

  /**
   * Unchecked cast: a wrong T fails with ClassCastException at the caller, not here.
   */
  public <T> T getExtra( String key) {
    return (T) extra.get( key);
  }

  public <T> T getExtra( String key, T def ) {
    return (T) extra.getOrDefault( key, def );
  }

  public ConcurrentHashMap<String, Object> getExtra() {
    return extra;
  }

  public long getFlags() { return flags; }

  public final MediaFormat getFormat() { return format; }

  public final int getId() {
    return id;
  }

  public Object getSideChannel() {
    return sideChannel;
  }

  public AtomicReference<State> getState() {
    return state;
  }

  /**
   * The core of SUME
   *
   * with given Class representing the target type to access through this MediaBuffer,
   * it applies the given transform function on the buffer if the data is not of that type.
   */
  public <T> T getTypedData( Class< T> typeName, Function< ByteBuffer, T> transfromedBuffer) {

    if ( ByteBuffer.class == typeName ) // General access by ByteBuffer, if given. If none, it is allocated.
      return (T) getTypedData();

    /**
     * WARNING: an instance of DataBuffer could access the buffer as the instance of other type
     *          if a transform function is registered and applied successfully.
     */
    if ( dataObj != null ) { // non-ByteBuffer data is given
      // dataObj is returned uncast when this check passes; otherwise the transform receives the
      // ByteBuffer view from getTypedData(), which may first run dataWrapper or a registered
      // transform.
      if ( dataObj.getClass().isAssignableFrom( typeName)) {

        return (T) dataObj;
      }
      else if ( transfromedBuffer != null ) { // apply transform if given
        return transfromedBuffer.apply(getTypedData());
      }
      else Log.w(TAG, "data-obj is given, but no transform function given");
    }
    else if ( data != null ) {
      // Same choice for a ByteBuffer payload, except that the transform receives data itself.
      if ( data.getClass().isAssignableFrom( typeName)) {

        return (T) data;
      }

      if ( transfromedBuffer != null ) { // apply transform if given
        return transfromedBuffer.apply( data);
      }
      else Log.w( TAG, "data is given, but no transform function given");
    }
    // Null when there is no payload or no usable transform; the warnings above are the only trace.
    return null;
  }

  public <T> T getTypedData( Class< T> typeName) {

    return getTypedData( typeName, null);
  }

  public final ByteBuffer getTypedData() {

    // Uses the cached view if there is one, otherwise builds it with wrapDataObj, which also
    // stores it in data.
    return Optional.ofNullable( data).orElseGet( this::wrapDataObj);
  }

  public boolean hasFlag( @MediaBuffer.Flag int flag ) {
    return ( flags &  flag) != 0;
  }

  // looks up a transform registered for the class of dataObj.
  public Function findTransform() {
    return transformDeposit.get( dataObj.getClass().getName());
  }

  // wraps dataObj as a ByteBuffer, by dataWrapper or else by a registered transform.
  public ByteBuffer wrapDataObj() {

    if ( dataObj == null ) {

      Log.w( TAG, "no data given");
      return null;
    }

    // A per-buffer wrapper set by setData wins over the registry keyed by class name.
    final var transformer =
        (Function<Object, ByteBuffer>) Optional.ofNullable( dataWrapper).orElseGet( this::findTransform);

    // With neither a wrapper nor a registered transform, data is left as it was and returned.
    if ( transformer != null )
      data = transformer.apply( dataObj);

    return data;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Creates a HardwareBuffer of format.size() bytes and fills it natively from buffer, first
   * copying a heap buffer into a direct one so the native call always gets a direct buffer.
   */
  public HardwareBuffer toHardwareBufferLambda( ByteBuffer buffer) {

    final var hwBuffer= HardwareBuffer.create( (int) format.size(), 1,
                                               HardwareBuffer.BLOB, 1, 51L);
    ByteBuffer newBuff= buffer;

    try {
      if ( !buffer.isDirect()) {
        newBuff= ByteBuffer.allocateDirect( buffer.capacity());

        newBuff.put( buffer);
      }

      // The native copy reads columns, rows, total size and color format from this JSON string.
      var midParam= new JSONObject()
          .put( "cols", format.getShape().getCols())
          .put( "rows", format.getShape().getRows())
          .put( "size", format.size())
          .put( "color-format", format.getColorFormat().toJson())
          ;

      nativeByte2HwBuffer( newBuff, hwBuffer, midParam.toString());

      // On success the new HardwareBuffer becomes the payload, so bufferType turns SHARED and the
      // old ByteBuffer view is dropped.
      setData( hwBuffer);
    }
    catch ( JSONException e ) {
      e.printStackTrace();
      // A JSON failure returns null and leaves the payload as it was.
      return null;
    }

    return hwBuffer;
  }

  /**
   * Each call while closed consumes one block: after three blockers the count is 3, so two opens
   * signal one waiter each and the third takes it to 0, reopens and discards the condition.
   */
  public void open() {
    if ( state.get() != State.CLOSE) return;

    lock.lock();
    try {
      if ( blockCount.decrementAndGet() <= 0 ) {

        // Clamps to 0 when open is called more often than block, so the next close starts counting
        // afresh.
        blockCount.set( 0 );
        state.compareAndSet( State.CLOSE, State.OPEN);
        cond= null;
      }
      else cond.signal();
    }
    finally {
      lock.unlock();
    }
  }

  public void release() {

    // A SHARED payload is unlocked if locked and then closed; for every type the payload, extra
    // map, format and side channel references are then cleared.
    if ( bufferType == BufferType.SHARED ) {

      unlockHwBuffer(( HardwareBuffer) dataObj);
      final var hwBuffer = ( HardwareBuffer) dataObj;
      hwBuffer.close();
    }

    data= null;
    dataObj= null;

    extra = null;
    format= null;
    sideChannel= null;
  }

  public void removeExtra( String key) {
    extra.remove( key);
  }

  public void setBlockCount( AtomicInteger count) {
    blockCount= count;
  }

  public void setBufferType( BufferType type) { bufferType= type; }

  public void setCondition( Condition condition) { cond = condition; }

  public void setData( Object buffer) { setData( buffer, null); }

  public void setData( Object buffer, Function<Object, ByteBuffer> transform ) {
    // A null payload clears data, object and wrapper and marks the buffer NONE.
    if ( buffer == null ) {
      bufferType = BufferType.NONE;
      this.data = null;
      dataObj= null;
      dataWrapper= null;
    }
    else {
      Function<Object, ByteBuffer> unboxer = null;

      // A ByteBuffer is its own view, so no wrapper is needed and any earlier dataObj is dropped.
      if ( buffer instanceof ByteBuffer) {

        bufferType = BufferType.HEAP;
        this.data = ( ByteBuffer) buffer;

        dataObj= null;
        dataWrapper= unboxer;

        return;
      }

      // Other Buffer types stay HEAP but need converting; a given transform wins over
      // bufferToByteBuffer.
      if ( buffer instanceof Buffer ) {

        bufferType = BufferType.HEAP;

        unboxer= ( transform != null ) ? transform : this::bufferToByteBuffer;
      }
      else if ( buffer instanceof HardwareBuffer ) {

        bufferType = BufferType.SHARED;
        // hwToByteBuffer unlocks and closes the HardwareBuffer once it has copied it, and keeps
        // the copy as HEAP data, so this default wraps the data only once.
        unboxer= ( transform != null ) ? transform : this::hwToByteBuffer;
      }
      else if ( buffer instanceof List ) {

        // Lists and unknown objects get only the given transform; if it is null, wrapDataObj falls
        // back to the registry by class name.
        bufferType= BufferType.LIST;
        unboxer= transform;
      }
      else {

        bufferType= BufferType.PROPRIETARY;

        unboxer= transform;
      }
      // Clears any earlier view so the next getTypedData() wraps the new payload.
      data= null;

      dataObj = buffer;
      dataWrapper= unboxer;
    }
  }

  public MediaBuffer setExtra( String tag, Object value) {
    extra.put( tag, value);
    return this;
  }

  /**
   * Merges, so existing keys that extras lacks stay in place.
   */
  public MediaBuffer setExtra( ConcurrentHashMap<String, Object> extras) {
    extra.putAll( extras);
    return this;
  }

  /**
   * ORs the bit in and keeps earlier flags, whereas setFlags(long) replaces all of them.
   */
  public void setFlags( @MediaBuffer.Flag int flag) { flags |= flag; }

  public void setFlags( long newFlags) { flags= newFlags; }

  public void setFormat(MediaFormat fmt) { format = fmt; }

  public final void setId( int newId) { id = newId; }

  public void setSideChannel( Object channel) {
    sideChannel= channel;
  }

  /**
   * Replacing the reference lets several buffers share one state; block and open read whichever
   * reference is current.
   */
  public void setState( AtomicReference<State> newState) {
    state= newState;
  }

  public MediaBuffer toMediaBuffer() throws CloneNotSupportedException {

    return toMediaBuffer( false);
  }

  public MediaBuffer toMediaBuffer( boolean deepCopy) throws CloneNotSupportedException {

    // Object.clone copies every field reference, so without deepCopy the copy shares format,
    // payload, extra map and gate with this buffer.
    final var ns= ( MediaBuffer) clone();
    if ( deepCopy ) {

      // A deep copy gets its own format and extra map, but the payload and the extra values
      // themselves stay shared.
      ns.format= (MediaFormat) format.clone();

      ns.extra = new ConcurrentHashMap<>(); // copy each and all k-v pairs

      for ( Map.Entry entry : extra.entrySet()) ns.extra.put((String) entry.getKey(), entry.getValue());
    }

    return ns;
  }

  @Override
  public void writeToParcel( Parcel parcel, int optionFlags ) {
    // Write order must match the Parcel constructor: format, id, flags, a 0 or 1 presence marker,
    // the HardwareBuffer, then extra.
    parcel.writeParcelable( format, optionFlags);
    parcel.writeInt( id);
    parcel.writeLong( flags);

    // A payload that is not SHARED is converted here, which also makes the new HardwareBuffer this
    // buffer's payload.
    final var hw= toHardwareBuffer();
    if ( hw == null )
      parcel.writeInt( 0 );
    else {
      parcel.writeInt( 1 );
      parcel.writeParcelable( hw, optionFlags );
    }
    parcel.writeMap( extra);
  }

  protected MediaBuffer( Parcel parcel) {
    format= parcel.readParcelable( MediaFormat.class.getClassLoader());
    id= parcel.readInt();
    flags= parcel.readLong();
    // Any received payload is a HardwareBuffer, so the copy starts SHARED with hwToByteBuffer as
    // its wrapper.
    if ( parcel.readInt() != 0) {
      setData( parcel.readParcelable( HardwareBuffer.class.getClassLoader()));
    } else {
      setData( null, null);
    }
    parcel.readMap( extra, null);
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Default wrapper for a HardwareBuffer: copies it natively into a new direct buffer of
   * format.size() bytes, passing the hardware buffer's own width and height as shape.
   */
  private ByteBuffer hwToByteBuffer( Object source) {
    Utils.check( bufferType == BufferType.SHARED);

    final var hBuffer= ( HardwareBuffer) source;

    final var data= ByteBuffer.allocateDirect( (int) format.size());
    try {
      final var midParam= new JSONObject()
          .put( "cols", hBuffer.getWidth())
          .put( "rows", hBuffer.getHeight())
          .put( "size", format.size())
          .put( "color-format", format.getColorFormat())
          ;

      nativeHw2ByteBuffer( hBuffer, data, midParam.toString());

      // Limit is set to the full capacity and position to 0, so readers see the whole copy from
      // the start.
      data.limit( data.capacity());
      data.rewind();
    }
    catch ( JSONException e ) {
      e.printStackTrace();
      return null;
    }
    finally {
      // Runs even when building the JSON fails, so the HardwareBuffer is always unlocked, if
      // locked, and closed here.
      unlockHwBuffer( hBuffer);

      hBuffer.close();
    }
    // The closed HardwareBuffer is dropped; the copy is this buffer's data from now on.
    setData( data);
    return data;
  }

  /**
   * Default wrapper for other Buffers: copies a heap ByteBuffer byte for byte, or a heap IntBuffer
   * at 4 bytes per int, so 100 ints need 400 bytes; any other case returns null, and an empty
   * source fails the require check.
   */
  private ByteBuffer bufferToByteBuffer( Object source) {
    Utils.check( bufferType == BufferType.HEAP);
    final var srcBuffer= ( Buffer) source;
    final int capacity= srcBuffer.capacity();
    Utils.require( capacity > 0, "empty input buffer can't be allowed");

    ByteBuffer newBuffer= null;
    if ( !srcBuffer.isDirect()) { // for non direct buffer only
      if ( srcBuffer instanceof ByteBuffer ) {

        newBuffer= ByteBuffer.allocateDirect( capacity );
        newBuffer.put((ByteBuffer) srcBuffer);
      }
      else if ( srcBuffer instanceof IntBuffer ) {

        newBuffer= ByteBuffer.allocateDirect( capacity <<2);
        // The ints are written in the new buffer's byte order, big-endian by default.
        newBuffer.asIntBuffer().put(( IntBuffer) srcBuffer);
      }
    }
    else if ( srcBuffer instanceof IntBuffer )
      Utils.check( false, "not implemented yet");
    return newBuffer;
  }

  private void unlockHwBuffer( HardwareBuffer hw) {
    // Unlocks only while an address is recorded and clears it first, so a second call does
    // nothing.
    if ( dataAddr.get() == 0 ) return;

    dataAddr.set( 0 );

    Log.d( TAG, "unlock hw buffer[" + hw + "]");
    nativeUnLockHwBuffer( hw);
  }

  final private native void nativeUnLockHwBuffer( HardwareBuffer hwBuffer) ;

  private native long nativeLockHwBuffer( HardwareBuffer hwBuffer) ;

  private native int nativeSaveImage( String fname, ByteBuffer buffer, String midParams) ;

  private native int nativeHw2ByteBuffer( HardwareBuffer hwBuffer, Buffer buffer, String midParams) ;

  private native int nativeByte2HwBuffer( Buffer buffer, HardwareBuffer hw, String midParams) ;

  /*
   * While closed, the first caller passes and later callers wait until open() signals.
   */
  public void block() {
    // Returns at once while OPEN; otherwise the count before incrementing decides, 0 passing and
    // anything higher waiting on cond until open signals.
    if ( state.get() != State.CLOSE) return;

    lock.lock();
    try {
      if ( blockCount.getAndIncrement() != 0 ) cond.await();
    }
    catch ( final InterruptedException e ) {
      // An interrupt ends the wait, and the caller goes on as though released.
      e.printStackTrace();
    }
    finally {
      lock.unlock();
    }
  }

  /**
   * Reflective handles to Buffer's private address and capacity fields, used by hwAsByteBuffer; if
   * the lookup fails they stay null.
   */
  private static Field bufferAddrId;

  private static Field bufferCapacityId;

  static {
    try {
      bufferAddrId= Buffer.class.getDeclaredField( "address");
      bufferAddrId.setAccessible( true);

      bufferCapacityId = Buffer.class.getDeclaredField( "capacity");
      bufferCapacityId.setAccessible( true);
    } catch ( NoSuchFieldException e ) {  e.printStackTrace(); }
  }

  /**
   * Keyed by class name; registering the same name again replaces the earlier transform.
   */
  final public static void registerTransform( String type, Function<Object, ByteBuffer> func) {

    transformDeposit.put( type, func);
  }

  final public static void unRegisterTransform( String type) {

    transformDeposit.remove( type);
  }

  // helper functions
  private HardwareBuffer toHardwareBuffer(){
    // A SHARED payload is sent as is; otherwise the ByteBuffer view is copied into a new
    // HardwareBuffer, or null results when there is no payload.
    if ( bufferType == BufferType.SHARED )
      return (HardwareBuffer) dataObj;

    return Optional.ofNullable( getTypedData()).map( this::toHardwareBufferLambda).orElse( null);
  }

  /**
   * Maps locked HardwareBuffer memory without copying: a zero-length direct buffer in native order
   * gets the lock address and format.size() as capacity, then its limit is widened to match.
   */
  private ByteBuffer hwAsByteBuffer( Object source) {
    Utils.check( bufferType == BufferType.SHARED);

    try {
      final var buff = ByteBuffer.allocateDirect( 0).order( ByteOrder.nativeOrder());

      bufferAddrId.setLong( buff, lockHwBuffer(( HardwareBuffer) source));
      bufferCapacityId.setInt( buff, (int) format.size());
      buff.limit( buff.capacity());

      Log.d( TAG, "wrap hw buffer: cap=" + buff.capacity() + ", lim=" + buff.limit() + ", pos=" + buff.position());
      return buff;
    } catch ( final IllegalAccessException e ) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Returns 0 for a buffer that is not SHARED or for null input; otherwise the stored address,
   * which is set only when none is held, so a repeat call keeps the first address.
   */
  private long lockHwBuffer( HardwareBuffer hw) throws IllegalArgumentException {
    if ( bufferType != BufferType.SHARED || hw == null ) return 0;

    if ( dataAddr.compareAndSet( 0, nativeLockHwBuffer( hw)))
      Log.d( TAG, "lock hw buffer[" + dataObj + "]");

    return dataAddr.get();
  }
}
