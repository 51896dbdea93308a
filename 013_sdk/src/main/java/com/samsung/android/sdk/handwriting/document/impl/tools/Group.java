/*
 * Wraps a node of the native layout result tree without owning it: DLAClassifier.getResult returns
 * the root and getChild walks down, with each node giving its child nodes, its stroke ids and a
 * GroupType label read through DLAJNI.
 */
package com.samsung.android.sdk.handwriting.document.impl.tools;

public class Group {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Group(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }


  protected static long getCPtr(Group obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }


  /**
   * An owned handle cannot be freed from Java: the flag is cleared and
   * UnsupportedOperationException is thrown with the pointer still set, while a non-owned handle
   * just has its pointer zeroed.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }



  public enum GroupType {
    GT_TEXT(DLAJNI.Group_GT_TEXT_get()),
    /**
     * GT_OTHER and GT_SHAPE take no argument, so each takes SwigNext.next: if GT_TEXT holds v,
     * they become v+1 and v+2.
     */
    GT_OTHER, GT_SHAPE;

  public final int swigValue() {
    return this.swigValue;
  }


    public static GroupType swigToEnum(int swigValue) {
    GroupType[] swigValues = (GroupType[]) GroupType.class.getEnumConstants();
      // Fast path: the value usually matches the ordinal
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
        return swigValues[swigValue];
      }
      for (GroupType groupType : swigValues) {
        if (groupType.swigValue == swigValue) {
          return groupType;
      }
    }
      throw new IllegalArgumentException("No enum " + GroupType.class + " with value " + swigValue);
    }

  	
	@SuppressWarnings("unused")
    private GroupType() {
      this.swigValue = SwigNext.next++;
      }

      
      @SuppressWarnings("unused")
    private GroupType(int swigValue) {
        this.swigValue = swigValue;
      SwigNext.next = swigValue + 1;
    }


      @SuppressWarnings("unused")
    private GroupType(GroupType swigEnum) {
        this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue + 1;
    }

      private final int swigValue;

    
    
      private static class SwigNext {
      private static int next = 0;
    }
  }

    public int getChildCount() {
    return DLAJNI.Group_getChildCount(swigCPtr, this);
  }

  
  /**
   * Builds a fresh non-owning wrapper on each call, or returns null when the native side yields 0.
   */
  public Group getChild(int id) {
      long cPtr = DLAJNI.Group_getChild(swigCPtr, this, id);
      return (cPtr == 0) ? null : new Group(cPtr, false);
  }

  
  public int getStrokeCount() {
    return DLAJNI.Group_getStrokeCount(swigCPtr, this);
  }

  
  public int getStroke(int id) {
    return DLAJNI.Group_getStroke(swigCPtr, this, id);
  }

  
  public GroupType getLabel() {
    // Throws IllegalArgumentException if the native label matches none of the three constants.
    return GroupType.swigToEnum(DLAJNI.Group_getLabel(swigCPtr, this));
  }

}
