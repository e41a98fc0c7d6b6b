import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;

import java.util.Vector;

/**
 * Base of a tree of widgets. Each widget keeps an offset relative to its parent. Drawing and hit
 * detection walk the tree and add up offsets. Subclasses supply size, drawing and hit testing for
 * their own body.
 */
public abstract class SelectableWidget {
    // public globals
    //
    // display states
    public final static int smDisplayStateNormal = 0;
    public final static int smDisplayStateHighlighted = 1;
    public final static int smDisplayStateDisabled = 2;
    
    // z-order of this widget vs. subwidgets
    public final static int smSubWidgetsUnder = 0;
    /**
     * Pass the same value to drawAtPoint and pointInWidget so hit detection favours whatever was
     * drawn on top.
     */
    public final static int smSubWidgetsOver = 1;

    // convenient zero-location object    
    public final static NSPoint smZeroPoint = new NSPoint(0.0f, 0.0f);
    
    // our model (arbitrary object), if any
    private Object mModel;
    
    // our parent, if any
    private SelectableWidget mParentWidget = null;
    
    // are we flipped vertically?
    protected boolean mIsFlipped;
    /**
     * Added to y only while mIsFlipped is set, in drawing, hit detection and global location.
     * setFlipped calls _setFlippedImplementation before flipping the subwidgets, so a subclass
     * sets this value there.
     */
    protected float mFlippedYOffset;
    
    // what is our display state?  normal, highlighted, disabled?
    protected int mDisplayState;
    
    // list of what's under our control
    protected Vector mSubWidgets;
    
    // where are we?  this will equal mOffsetLocation + parent's mGlobalLocation
    protected NSPoint mGlobalLocation;

    // where are we relative to our parent?
    private NSPoint mOffsetLocation;
    
    // of our subwidgets, which is selected?
    private SelectableWidget mSelectedSubWidget;
    
    /**
     * A new widget has no parent and no subwidgets. A parent is set only through addSubWidget.
     * mGlobalLocation stays unset until setLocation is called.
     */
    public SelectableWidget(Object inModelObject, NSPoint inOffsetLocation) {
        // initialize the member variables
        mModel = inModelObject;
        mOffsetLocation = inOffsetLocation;
        mDisplayState = smDisplayStateNormal;
        mSubWidgets = new Vector();
        mSelectedSubWidget = null;
        mIsFlipped = false;
        // With a zero offset, flipping changes nothing until a subclass sets mFlippedYOffset.
        mFlippedYOffset = 0.0f;
    }
    
    //
    //
    // high level methods
    //
    //
    
    //
    // get model object
    //
    public final Object getModel() {
        // does this guy have a model?
        if (mModel != null) {
            // yes, return that model object
            return mModel;
        } else if (mParentWidget != null) {
            // no, so ask the parent for its model object
            return mParentWidget.getModel();
        } else {
            // we don't have a parent, so we're our own kingdom
            return null;
        }
    }
    
    //
    // get parent widget, if any
    //
    public final SelectableWidget getParentWidget() {
        return mParentWidget;
    }

    
    //
    // conveniance method - get the number of subwidgets
    //
    public int getSubWidgetCount() {
        return mSubWidgets.size();
    }
    
    
    //
    // which subwidget is selected?  this drills down through the AF
    // tree in order to find the deepest possible selection
    //
    public SelectableWidget getDeepestSelection() {
        // are we at the end of the road?
        if (mSelectedSubWidget == null) {
            // if so, return ourself
            return this;
        } else {
            // not yet, so pass the buck
            return mSelectedSubWidget.getDeepestSelection();
        }
    }
    
    
    //
    // find the root widget for the AF tree
    //
    public SelectableWidget getRootWidget() {
        // if we don't have a parent, then this is it
        if (mParentWidget == null) {
            // A widget with no parent is the root, so a lone widget is its own root.
            return this;
        } else {
            // nope, so pass the buck
            return mParentWidget.getRootWidget();
        }
    }
    
    
    //
    // set display state for this and all bridging widgets
    //
    public void setAndPropagateDisplayStateUp(int inDisplayState) {
        // set ourself
        mDisplayState = inDisplayState;
        
        // if we have a parent, then propagate it back up the tree
        if (mParentWidget != null) {
            // Only this widget and its ancestors change. Siblings and subwidgets keep their state.
            // Setting highlighted on a leaf two levels deep marks three widgets.
            mParentWidget.setAndPropagateDisplayStateUp(inDisplayState);
        }
    }
    
    
    //
    // set display state for this and all widgets in AF tree
    //
    public void setDisplayStateForAllRelatives(int inDisplayState) {
        // Starting at the root reaches every widget in the tree, including siblings and cousins,
        // not just descendants.
        _setDisplayStateForChildrenOfWidget(getRootWidget(), inDisplayState);
    }
    
    //
    // set display state recursively
    //
    private static void _setDisplayStateForChildrenOfWidget(SelectableWidget inParentWidget,
                                            int inDisplayState) {
        // set the display state of the parent
        inParentWidget.mDisplayState = inDisplayState;
        
        // iterate through the child list for this one
        for (int i=0; i<inParentWidget.mSubWidgets.size(); ++i) {
            // get the i'th child
            SelectableWidget currentWidget = (SelectableWidget) inParentWidget.mSubWidgets.elementAt(i);
            
            // set the display state recursively
            _setDisplayStateForChildrenOfWidget(currentWidget, inDisplayState);
        }
    }
    
    //
    // rebuild the list of subwidgets
    //
    public void resetSubWidgets() {
        // Old subwidgets keep this widget as their parent, and the selected subwidget is left as
        // is.
        mSubWidgets = new Vector();
    }
    
    
    //
    // get a list of all widgets of a given type in an AF tree
    //
    // NOTE: the subwidgets must be defined before calling this routine!!!!!
    //
    public final Vector getSubWidgetsOfType(Class inClassToCompareTo) {
        // this vector will contain our list of widgets
        Vector retVal = new Vector();

        // call the internal implementation recursively
        _getSubWidgetsOfTypeImplementation(inClassToCompareTo, retVal);
        
        // return the vector
        return retVal;
    }

    
    //
    // recurisvely add all widgets of a certain class or subclass into the concrete 
    // vector pointed to by inVectorToAddTo
    //
    private void _getSubWidgetsOfTypeImplementation(Class inClassToCompareTo, Vector inVectorToAddTo) {
        // are we the right kind of widget?
        if (inClassToCompareTo.isInstance(this)) {
            // if so, add us to the vector
            inVectorToAddTo.addElement(this);
        }

        // iterate through the child list for this one
        for (int i=0; i<mSubWidgets.size(); ++i) {
            // get the i'th child
            SelectableWidget currentWidget = (SelectableWidget) mSubWidgets.elementAt(i);
            
            // now ask the i'th child if we guys have to be added to the vector
            currentWidget._getSubWidgetsOfTypeImplementation(inClassToCompareTo, inVectorToAddTo);
        }
    }
    
    
    
    //
    //
    // low-level methods
    //
    //

    //
    // move an object to a new relative location
    //
    public void setLocation(NSPoint inOffsetLocation) {
        // set the offset location
        mOffsetLocation = inOffsetLocation;
        
        // now recalculate the global location from the parent's, once the parent has one
        _updateGlobalLocationImplementation((mParentWidget == null || mParentWidget.mGlobalLocation == null) ? smZeroPoint : mParentWidget.mGlobalLocation);
    }

    /**
     * Example: offset (10,5), parent global (100,200), flipped with mFlippedYOffset 20 gives
     * (110,225). Each child is then placed from that result. setLocation starts from the parent's
     * global location, or from the zero point for a widget without a placed parent.
     */
    private void _updateGlobalLocationImplementation(NSPoint inParentWidgetGlobalLocation) {
        // adjust for flipping, if which case you assume a total size for the widget
        // before you flipped it and subtract the real size.  this assumes that the 
        // widget after flipping retains the "size" of the original widget
        float yOffset = 0.0f;
        
        if (mIsFlipped) {
            yOffset = mFlippedYOffset;
        }
        
        // global location is simply the parent global location + our offset location
        mGlobalLocation = new NSPoint(mOffsetLocation.x() + inParentWidgetGlobalLocation.x(), 
                                      mOffsetLocation.y() + inParentWidgetGlobalLocation.y() + yOffset);
                                    
        // iterate through the child list for this one
        for (int i=0; i<mSubWidgets.size(); ++i) {
            // get the i'th child
            SelectableWidget currentWidget = (SelectableWidget) mSubWidgets.elementAt(i);
            
             // update the global location recursively
             currentWidget._updateGlobalLocationImplementation(mGlobalLocation);            
        }                                                                                                                                                
    }
    
    
    //
    // get the widget's current relative location
    //
    public NSPoint getLocation() {
        return mOffsetLocation;
    }
    
    
    //
    // get the widget's actual rect, given our size and position
    //
    // NOTE: the rect is relative to the parent's location
    //
    public NSRect getRect() {
        // Relative to the parent, because getLocation returns the offset, not the global location.
        return new NSRect(getLocation(), size());
    }

    
    //
    // add a subwidget
    //
    public void addSubWidget(SelectableWidget inWidgetToAdd) {
        // add the widget to the vector maintained by this class
        mSubWidgets.addElement(inWidgetToAdd);

        // set us as the parent of this widget
        inWidgetToAdd._setParentWidget(this);
    }
    
    
    //
    // remove a subwidget if found by address (doesn't do any Object checking -- just address)
    //
    public boolean removeSubWidget(SelectableWidget inWidgetToRemove) {
        // Returns false when the widget is absent. The removed widget's parent reference is not
        // cleared.
        return mSubWidgets.removeElement(inWidgetToRemove);
    }
    
    
    //
    // draw the widget taking into account where it should be draw based on its location
    //
    //
    public void drawAtPoint(NSPoint inDrawingPoint, int inWhereToDrawSubViews) {
        // adjust for flipping, if which case you assume a total size for the widget
        // before you flipped it and subtract the real size.  this assumes that the 
        // widget after flipping retains the "size" of the original widget
        float yOffset = 0.0f;
        
        // Same y shift as in hit detection. The two must stay in step or clicks land off the drawn
        // image.
        if (mIsFlipped) {
            yOffset = mFlippedYOffset;
        }
        
        // get our offset location based on the passed in location
        NSPoint localizedDrawingPoint  = new NSPoint(inDrawingPoint.x() + mOffsetLocation.x(), 
                                                    inDrawingPoint.y() + mOffsetLocation.y() + yOffset);
                                                    
        
        // what z-order draw style are we using?
        switch(inWhereToDrawSubViews){
            // Subwidgets are drawn first, so this widget's drawing covers them. They receive the
            // already offset point, so offsets add up down the tree. For example, a parent at
            // (0,0) with offset (10,5) draws its children relative to (10,5).
            case smSubWidgetsUnder:
                // draw the subwidgets first (these should be drawn under us)
                _drawSubWidgets(localizedDrawingPoint, inWhereToDrawSubViews);
                
                // now draw over the subwidgets when you've drawn them
                _drawAtPointImplementation(localizedDrawingPoint);
                break;
                
            case smSubWidgetsOver:
                // let the specific derived class draw itself first
                _drawAtPointImplementation(localizedDrawingPoint);
                
                // now draw the subwidgets over your drawing
                _drawSubWidgets(localizedDrawingPoint, inWhereToDrawSubViews);
                break;
                
            // Any other value draws nothing, not even this widget.
            default:
                break;
        }                                                               

    }
    
    
    //
    // hit detection for ourself and our children -- NULL returned immediately if not
    // found and the base widget is returned if found.  The algorithm is essentially:
    //
    // return ourself unless a child returns non-NULL
    //
    // NOTE: we get the defined z-layer flag passed so that we can do the right
    //       things in the hit detection.
    //
    public SelectableWidget pointInWidget(NSPoint inPoint, int inWhereSubViewsAreDrawn) {
        // adjust for flipping, if which case you assume a total size for the widget
        // before you flipped it and subtract the real size.  this assumes that the 
        // widget after flipping retains the "size" of the original widget
        float yOffset = 0.0f;
        
        // Hit detection subtracts the offset, the inverse of drawing. Point (15,8) against offset
        // (10,5) becomes local (5,3).
        if (mIsFlipped) {
            yOffset = mFlippedYOffset;
        }
        
        // get our offset location based on the passed in location
        NSPoint localizedHitDetectionPoint  = new NSPoint(inPoint.x() - mOffsetLocation.x(),
                                                        inPoint.y() - mOffsetLocation.y() - yOffset);   
                                                        

        // when checking sub-views, check in the correct order based on the
        // z-order specified
        SelectableWidget selection;
        // Subwidgets are tested in reverse list order and the first hit wins. Drawing paints later
        // subwidgets over earlier ones, so where siblings overlap, the one on top takes the hit.
        switch(inWhereSubViewsAreDrawn){
            // This widget is drawn on top in this mode, so its own body is tested before the
            // subwidgets.
            case smSubWidgetsUnder:
                // do we do some call into the derived class to see 
                // if the point is in our body?
                selection = _pointInWidgetImplementation(localizedHitDetectionPoint);
                if (selection != null) {
                    // if so, then just return the object
                    return selection;
                }
                
                // default to returning the results of the sub widgets hit detection
                return _hitDetectSubWidgets(localizedHitDetectionPoint, inWhereSubViewsAreDrawn);
                
            // Subwidgets are drawn on top in this mode, so they are tested first.
            case smSubWidgetsOver:
                // do we do some hit detection on the subwidgets?
                selection = _hitDetectSubWidgets(localizedHitDetectionPoint, inWhereSubViewsAreDrawn);
                if (selection != null) {
                    // if so, then just return the object
                    return selection;
                }
                
                // default to returning the results of our own hit detection
                return _pointInWidgetImplementation(localizedHitDetectionPoint);
                
            // An unknown z-order value never hits anything.
            default:
                return null;
        }                                                               
    }
    
    
    //
    // is this widget flipped?
    //
    public boolean isFlipped() {
        return mIsFlipped;
    }
    
    //
    // flip the widget (any by allowing subclasses to flip, the subwidgets)
    //
    public void setFlipped(boolean inFlippedState) {
        // set our flipping
        mIsFlipped = inFlippedState;
        
        // tell our subclass that we are flipped as soon as possible so that
        // any cached information that will be used to draw or hit detect can 
        // be cached and so that the subwidgets are flipped
        _setFlippedImplementation(inFlippedState);
        
        // then set the same flip state for all your subwidgets                                             
        for (int i=0; i<mSubWidgets.size(); ++i) {
            // get the i'th child
            SelectableWidget currentSelectableWidget = (SelectableWidget) mSubWidgets.elementAt(i);
            
            // flip your subwidgets as you get to them            
            currentSelectableWidget.setFlipped(inFlippedState);
        }                                                                                                                                                
    }
    
    
    
    
    //
    // set the parent widget -- this class only
    //
    private void _setParentWidget(SelectableWidget inParentWidget) {
        // do it!
        mParentWidget = inParentWidget;
    }
    
    
    
    //
    // draw our subwidgets
    //
    private void _drawSubWidgets(NSPoint inLocalizedDrawingPoint, int inWhereToDrawSubViews) {
        // iterate through the list of subwidgets and draw them by calling the
        // public drawAtPoint method
        for (int i=0; i<mSubWidgets.size(); ++i) {
            // get the i'th sub-widget
            SelectableWidget currentSelectableWidget = (SelectableWidget) mSubWidgets.elementAt(i);
            
            // tell the i'th sub-widget to draw itself
            currentSelectableWidget.drawAtPoint(inLocalizedDrawingPoint, inWhereToDrawSubViews);
        }
    }
    
    
    //
    // hit detect our sub-widgets
    //
    // NOTE: we get the z-structure constant so that we know to hit detect on
    // the sub-widgets in the correct order, either subwidgets on top or on the
    // bottom.
    //
    private SelectableWidget _hitDetectSubWidgets(NSPoint inLocalizedDrawingPoint, int inWhereSubViewsAreDrawn) {
        // iterate through the list of subwidgets and hit detect them by calling the
        // public pointInWidget method, last drawn (topmost) first
        for (int i=mSubWidgets.size()-1; i>=0; --i) {
            // get the i'th sub-widget
            SelectableWidget currentSelectableWidget = (SelectableWidget) mSubWidgets.elementAt(i);
            
            // tell the i'th sub-widget to see if the point in question was in it
            SelectableWidget cursorHitObject = currentSelectableWidget.pointInWidget(inLocalizedDrawingPoint, 
                                                                                     inWhereSubViewsAreDrawn);
            // was this the guy they hit?            
            if (cursorHitObject != null) {
                // yes -- end the search and report the object up
                return cursorHitObject;
            }
        }
        
        // nothing was hit
        return null;
    }


    //
    //
    // these methods must be implemented by classes inheriting from this one
    //
    //
    
    //
    // derived classes must implement this routine so that they return their
    // size
    //
    // NOTE: the base class has no freedom over size -- size is determined by the derived class
    //   
    public abstract NSSize size();

    
    
    //
    // hit detect ourself on a point -- if this isn't the item, return null
    //
    // NOTE: derived classes must provide this!
    //
    protected abstract SelectableWidget _pointInWidgetImplementation(NSPoint inLocation);
        
        
    
    //
    // draw ourselves into the current graphics context
    //
    // NOTE: the point passed in is already localized -- you do not need to modify it further
    //       for flipping
    //
    // NOTE: you must provide an implementation (i.e. "abstract" doesn't allow a base implementation
    // 
    protected abstract void _drawAtPointImplementation(NSPoint inLocalizedPoint);
    
    
    //
    // flip the object appropriately -- most classes will ignore this call, but in some cases,
    // performing this operation once on object flipping will be better than hacking around
    // the drawAtPoint routines
    //
    // NOTE: any size changes must be reflected in the mFlippedYOffset member
    //
    // NOTE: this is just a convenience to allow people to react well to flipping and pass
    // it down to their own subwidget classes if any.  it gets called before the 
    // subwidgets get their flipping changed
    //
    protected void _setFlippedImplementation(boolean inFlippedState) {
        // just a convenience to derived classes -- they can choose to implement
        // or not, and if they do, they have the freedom to touch the size member
    }
}
