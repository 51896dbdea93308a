/*
 * Wraps an RMBook so that every call except isRightToLeft runs as a task on the static executor
 * held by RMSDKUtil, and the caller blocks on the returned Future until that task finishes.
 * Getters wrap the book call in a Callable and return its value, while setters and navigation
 * calls wrap it in a Runnable and only wait. Any exception from the wait is swallowed, including a
 * failure inside the book call and an interruption. Each getter then returns the default it
 * started with: false, null, -1, 0, 0.0 or an empty RectF. An RMSDKUtil must have been constructed
 * first, because submitRMSDKOperation uses the executor that constructor creates. That executor is
 * built with a core and maximum pool size of one, so book calls do not run side by side.
 */
package com.peldevo.rmsdk.pdfviewer;

import com.peldevo.rmsdk.pdfviewer.jni.RMBook;
import com.peldevo.rmsdk.pdfviewer.jni.RMContentIterator;
import com.peldevo.rmsdk.pdfviewer.jni.RMLocation;
import com.peldevo.rmsdk.pdfviewer.jni.RMLog;
import com.peldevo.rmsdk.pdfviewer.jni.RMTocItem;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * The only state is the book, so adapters around different books still queue their calls on the
 * same static executor.
 */
public class RMBookAdapter {
    /**
     * Log tag used only by the error log in getLocationFromBookmark.
     */
    private static final String TAG = "DL Reader [BookAdapter]";

    /**
     * Set once in the constructor and never reassigned. If it is null, each queued call fails
     * inside its task and the method returns its default, but isRightToLeft throws on the caller's
     * thread.
     */
    private RMBook mBook;

    public RMBookAdapter(RMBook book) { mBook = book; }

    public RMBook getBook() { return mBook; }

    /**
     * Blocks until mBook.load() has run; a failure in load is swallowed, so nothing here tells the
     * caller whether the book loaded.
     */
    public void load() {
        Runnable load = new Runnable() {
            public void run() {
                mBook.load();
            }
        };
        Future<?> loadFuture = RMSDKUtil.submitRMSDKOperation(load);
        try {
            // Waiting here makes load synchronous; without it the caller would go on while the
            // task is still queued or running.
            loadFuture.get();
        } catch (Exception e) {}
    }

    /**
     * True only when the book says the current screen is not the last; a failed query also gives
     * false, so an error reads as no later pages.
     */
    public boolean laterPagesAvailable() {
        boolean retVal = false;
        Callable<Boolean> laterPagesAvailable = new Callable<Boolean>() {
            public Boolean call() {
                // Negated because the book answers whether this is the last screen, not whether
                // more follow.
                return (!mBook.isLastScreen());
            }
        };
        Future<Boolean> laterPagesFuture = RMSDKUtil.submitRMSDKOperation(laterPagesAvailable);
        try {
            retVal = laterPagesFuture.get();
        } catch (Exception e) {}
        return retVal;
    }

    /**
     * Mirror of laterPagesAvailable using isFirstScreen; a failure likewise reads as no earlier
     * pages.
     */
    public boolean earlierPagesAvailable() {
        boolean retVal = false;
        Callable<Boolean> earlierPagesAvailable = new Callable<Boolean>() {
            public Boolean call() {
                return (!mBook.isFirstScreen());
            }
        };
        Future<Boolean> earlierPagesFuture = RMSDKUtil.submitRMSDKOperation(earlierPagesAvailable);
        try {
            retVal = earlierPagesFuture.get();
        } catch (Exception e) {}
        return retVal;
    }

    /**
     * Because this waits for the step, a location or page query made next from the same thread is
     * queued after it and sees the new screen.
     */
    public void moveToNextLocation() {
        Runnable nextScreen = new Runnable() {
            public void run() {
                mBook.nextScreen();
            }
        };
        Future<?> nextScreenFuture = RMSDKUtil.submitRMSDKOperation(nextScreen);
        try {
            nextScreenFuture.get();
        } catch (Exception e) {}
    }

    /**
     * Same blocking pattern as moveToNextLocation, stepping back one screen.
     */
    public void moveToPreviousLocation() {
        Runnable prevScreen = new Runnable() {
            public void run() {
                mBook.previousScreen();
            }
        };
        Future<?> prevScreenFuture = RMSDKUtil.submitRMSDKOperation(prevScreen);
        try {
            prevScreenFuture.get();
        } catch (Exception e) {}
    }

    /**
     * Returns the book's string as is; null means either the book returned null or the call
     * failed.
     */
    public String getCurrentLocation() {
        String retVal = null;
        Callable<String> getCurrentLocation = new Callable<String>() {
            public String call() {
                return mBook.getCurrentLocation();
            }
        };
        Future<String> laterPagesFuture = RMSDKUtil.submitRMSDKOperation(getCurrentLocation);
        try {
            retVal = laterPagesFuture.get();
        } catch (Exception e) {}
        return retVal;
    }

    /**
     * Location at the start of the visible screen; null on failure, as with the other location
     * getters.
     */
    public String getStartOfCurrentScreen() {
        String retVal = null;
        Callable<String> getStartOfScreen = new Callable<String>() {
            public String call() {
                return mBook.getStartOfCurrentScreen();
            }
        };
        Future<String> getStartScreenFuture = RMSDKUtil.submitRMSDKOperation(getStartOfScreen);
        try {
            retVal = getStartScreenFuture.get();
        } catch (Exception e) {}
        return retVal;
    }

    /**
     * Location at the end of the visible screen; null on failure.
     */
    public String getEndOfCurrentScreen() {
        String retVal = null;
        Callable<String> getEndOfScreen = new Callable<String>() {
            public String call() {
                return mBook.getEndOfCurrentScreen();
            }
        };
        Future<String> getEndScreenFuture = RMSDKUtil.submitRMSDKOperation(getEndOfScreen);
        try {
            retVal = getEndScreenFuture.get();
        } catch (Exception e) {}
        return retVal;
    }

    /**
     * Book's beginning location, or null on failure.
     */
    public String getBeginningLocation() {
        String retVal = null;
        Callable<String> getBeginningLocation = new Callable<String>() {
            public String call() {
                return mBook.getBeginningLocation();
            }
        };
        Future<String> getBeginningLocFuture = RMSDKUtil.submitRMSDKOperation(getBeginningLocation);
        try {
            retVal = getBeginningLocFuture.get();
        } catch (Exception e) {}
        return retVal;
    }

    /**
     * Book's end location, or null on failure.
     */
    public String getEndLocation() {
        String retVal = null;
        Callable<String> getEndLocation = new Callable<String>() {
            public String call() {
                return mBook.getEndLocation();
            }
        };
        Future<String> getEndLocFuture = RMSDKUtil.submitRMSDKOperation(getEndLocation);
        try {
            retVal = getEndLocFuture.get();
        } catch (Exception e) {}
        return retVal;
    }

    /**
     * The result starts at 0, so a failed call is indistinguishable from the book reporting the
     * two locations as equal.
     */
    public int compareLocations(final String loc1, final String loc2) {
        int retVal = 0;
        Callable<Integer> compareLocations = new Callable<Integer>() {
            public Integer call() {
                return mBook.compareLocations(loc1, loc2);
            }
        };
        Future<Integer> compareLocFuture = RMSDKUtil.submitRMSDKOperation(compareLocations);
        try {
            retVal = compareLocFuture.get();
        } catch (Exception e) {}
        return retVal;
    }

    /**
     * Waits for the jump to finish; a failure inside the book's jump is swallowed and the caller
     * is not told.
     */
    public void jumpToLocation(final String loc) {
        Runnable jumpToLoc = new Runnable() {
            public void run() {
                mBook.jumpToLocation(loc);
            }
        };
        Future<?> jumpToLocFuture = RMSDKUtil.submitRMSDKOperation(jumpToLoc);
        try {
            jumpToLocFuture.get();
        } catch (Exception e) {}
    }

    /**
     * Unlike the other methods, this reads the direction directly on the caller's thread rather
     * than through the executor. Only RIGHT_TO_LEFT yields true; every other direction gives
     * false.
     */
    public boolean isRightToLeft() {
        if (mBook.getPageDirection() == RMBook.PageProgressionDirection.RIGHT_TO_LEFT) {
            return true;
        } else {
            return false;
        }
    }

    public int getCurrentPageNumber() {
        // Starts at -1, so a failed call returns -1 rather than a page number.
        Integer retVal = -1;
        Callable<Integer> getCurrentPageNumber = new Callable<Integer>() {
            public Integer call() {
                return mBook.getCurrentPageNumber();
            }
        };
        Future<Integer> getPageNumberFuture = RMSDKUtil.submitRMSDKOperation(getCurrentPageNumber);
        try {
            retVal = getPageNumberFuture.get();
        } catch (Exception e) {}
        return retVal;
    }

    public int getPageCount() {
        // A failed call returns -1; a loop such as i < getPageCount() then runs no times.
        Integer retVal = -1;
        Callable<Integer> getPageCount = new Callable<Integer>() {
            public Integer call() {
                return mBook.getPageCount();
            }
        };
        Future<Integer> getPageCountFuture = RMSDKUtil.submitRMSDKOperation(getPageCount);
        try {
            retVal = getPageCountFuture.get();
        } catch (Exception e) {}
        return retVal;
    }

    /**
     * Waits until the book has moved to pageNum; the number is passed through unchecked.
     */
    public void jumpToPage(final int pageNum) {
        Runnable jumpToPage = new Runnable() {
            public void run() {
                mBook.jumpToPage(pageNum);
            }
        };
        Future<?> jumpToPageFuture = RMSDKUtil.submitRMSDKOperation(jumpToPage);
        try {
            jumpToPageFuture.get();
        } catch (Exception e) {}
    }

    /**
     * Waits for the viewport change, so book calls made afterwards are queued behind it and see
     * the new size.
     */
    public void setViewport(final double width, final double height) {
        Runnable setViewport = new Runnable() {
            public void run() {
                mBook.setRendererViewport(width, height);
            }
        };
        Future<?> setViewportFuture = RMSDKUtil.submitRMSDKOperation(setViewport);
        try {
            setViewportFuture.get();
        } catch (Exception e) {}
    }

    /**
     * Passes size through unchanged and waits for the book to apply it.
     */
    public void setFontSize(final double size) {
        Runnable setFontSize = new Runnable() {
            public void run() {
                mBook.setFontSize(size);
            }
        };
        Future<?> setFontSizeFuture = RMSDKUtil.submitRMSDKOperation(setFontSize);
        try {
            setFontSizeFuture.get();
        } catch (Exception e) {}
    }

    public double getFontSize() {
        // A failed call returns 0.0.
        Double retVal = 0.0;
        Callable<Double> getFontSize = new Callable<Double>() {
            public Double call() {
                return mBook.getFontSize();
            }
        };
        Future<Double> getFontSizeFuture = RMSDKUtil.submitRMSDKOperation(getFontSize);
        try {
            retVal = getFontSizeFuture.get();
        } catch (Exception e) {}
        return retVal;
    }

    public void setPageMode(final RMBook.PagingMode pageMode) {
        // A final copy of pageMode for the anonymous task; pageMode is already final, so the copy
        // changes nothing.
        final RMBook.PagingMode pm = pageMode;
        Runnable setPageMode = new Runnable() {
            public void run() {
                mBook.setPageMode(pm);
            }
        };
        Future<?> setPageModeFuture = RMSDKUtil.submitRMSDKOperation(setPageMode);
        try {
            setPageModeFuture.get();
        } catch (Exception e) {}
    }

    public RMBook.PagingMode getPageMode() {
        // Null when the call fails.
        RMBook.PagingMode retVal = null;
        Callable<RMBook.PagingMode> getPageMode = new Callable<RMBook.PagingMode>() {
            public RMBook.PagingMode call() {
                return mBook.getPageMode();
            }
        };
        Future<RMBook.PagingMode> getPageModeFuture = RMSDKUtil.submitRMSDKOperation(getPageMode);
        try {
            retVal = getPageModeFuture.get();
        } catch (Exception e) {}
        return retVal;
    }

    public android.graphics.RectF getNaturalSize() {
        // Starts as an empty RectF with all coordinates zero, which is what a failed call returns;
        // if the book itself returns null, that null is returned instead.
        android.graphics.RectF retVal = new android.graphics.RectF();
        Callable<android.graphics.RectF> getNaturalSize = new Callable<android.graphics.RectF>() {
            public android.graphics.RectF call() {
                return mBook.getNaturalSize();
            }
        };
        Future<android.graphics.RectF> getNaturalSizeFuture = RMSDKUtil.submitRMSDKOperation(getNaturalSize);
        try {
            retVal = getNaturalSizeFuture.get();
        } catch (Exception e) {}
        return retVal;
    }

    /**
     * Both locations are passed through unchanged; null when the call fails.
     */
    public String getTextAtLocation(final String startLocation, final String endLocation) {
        String retVal = null;
        Callable<String> getTextAtLocation = new Callable<String>() {
            public String call() {
                return mBook.getTextAtLocation(startLocation, endLocation);
            }
        };
        Future<String> getTextAtLocationFuture = RMSDKUtil.submitRMSDKOperation(getTextAtLocation);
        try {
            retVal = getTextAtLocationFuture.get();
        } catch (Exception e) {}
        return retVal;
    }

    /**
     * x, y and the flags go to the book unchanged; null when the call fails.
     */
    public String hitTest(final double x, final double y, final int hitTestFlags) {
        String retVal = null;
        Callable<String> hitTest = new Callable<String>() {
            public String call() {
                return mBook.hitTest(x, y, hitTestFlags);
            }
        };
        Future<String> hitTestFuture = RMSDKUtil.submitRMSDKOperation(hitTest);
        try {
            retVal = hitTestFuture.get();
        } catch (Exception e) {}
        return retVal;
    }

    public RMLocation getLocationFromBookmark(final String bookmark) {
        RMLocation retVal = null;
        Callable<RMLocation> getLocationFromBookmark = new Callable<RMLocation>() {
            public RMLocation call() {
                // The exception is caught inside the task so it can be logged with TAG; with or
                // without that log the method returns null.
                try {
                    return mBook.getLocationFromBookmark(bookmark);
                } catch (Exception e) {
                    RMLog.e(TAG, "ERROR thrown in getLocationFromBookmark: " + e.toString());
                    return null;
                }
            }
        };
        Future<RMLocation> getLocationFromBookmarkFuture = RMSDKUtil.submitRMSDKOperation(getLocationFromBookmark);
        try {
            retVal = getLocationFromBookmarkFuture.get();
        } catch (Exception e) {}
        return retVal;
    }

    /**
     * Null when the call fails.
     */
    public RMContentIterator getContentIterator(final RMLocation location) {
        RMContentIterator retVal = null;
        Callable<RMContentIterator> getContentIterator = new Callable<RMContentIterator>() {
            public RMContentIterator call() {
                return mBook.getContentIterator(location);
            }
        };
        Future<RMContentIterator> getContentIteratorFuture = RMSDKUtil.submitRMSDKOperation(getContentIterator);
        try {
            retVal = getContentIteratorFuture.get();
        } catch (Exception e) {}
        return retVal;
    }

    /**
     * The caller's arrays go to the book by reference, so anything it writes into them is visible
     * once this returns. Returns false when the book call fails.
     */
    public boolean getWordBoundary(final double x, final double y,
                                   final int hitTestFlags,
                                   final long[] locations,
                                   final double[] wordBoundsDevice,
                                   final double[] wordBoundsDocument,
                                   final int pageNum,
                                   final boolean initSelection) {
        Boolean retVal = false;
        Callable<Boolean> getWordBoundary = new Callable<Boolean>() {
            public Boolean call() {
                return mBook.getWordBoundary(x, y, hitTestFlags, locations, wordBoundsDevice, wordBoundsDocument, pageNum, initSelection);
            }
        };
        Future<Boolean> getWordBoundaryFuture = RMSDKUtil.submitRMSDKOperation(getWordBoundary);
        try {
            retVal = getWordBoundaryFuture.get();
        } catch (Exception e) {}
        return retVal;
    }

    /**
     * Null when the call fails.
     */
    public android.graphics.Matrix getNavigationMatrix() {
        android.graphics.Matrix retVal = null;
        Callable<android.graphics.Matrix> getNavigationMatrix = new Callable<android.graphics.Matrix>() {
            public android.graphics.Matrix call() {
                return mBook.getNavigationMatrix();
            }
        };
        Future<android.graphics.Matrix> getNavigationMatrixFuture = RMSDKUtil.submitRMSDKOperation(getNavigationMatrix);
        try {
            retVal = getNavigationMatrixFuture.get();
        } catch (Exception e) {}
        return retVal;
    }

    /**
     * Passes the caller's Matrix object to the book and waits for the call to finish.
     */
    public void setNavigationMatrix(final android.graphics.Matrix m) {
        Runnable setNavigationMatrix = new Runnable() {
            public void run() {
                mBook.setNavigationMatrix(m);
            }
        };
        Future<?> setNavigationMatrixFuture = RMSDKUtil.submitRMSDKOperation(setNavigationMatrix);
        try {
            setNavigationMatrixFuture.get();
        } catch (Exception e) {}
    }

    /**
     * False both when the book reports failure and when the call throws.
     */
    public boolean createRenderer() {
        Boolean retVal = false;
        Callable<Boolean> createRenderer = new Callable<Boolean>() {
            public Boolean call() {
                return mBook.createRenderer();
            }
        };
        Future<Boolean> createRendererFuture = RMSDKUtil.submitRMSDKOperation(createRenderer);
        try {
            retVal = createRendererFuture.get();
        } catch (Exception e) {}
        return retVal;
    }

    /**
     * Margins are passed in top, right, bottom, left order, the same order the book call takes
     * them.
     */
    public void setMargins(final double top, final double right, final double bottom, final double left) {
        Runnable setMargins = new Runnable() {
            public void run() {
                mBook.setMargins(top, right, bottom, left);
            }
        };
        Future<?> setMarginsFuture = RMSDKUtil.submitRMSDKOperation(setMargins);
        try {
            setMarginsFuture.get();
        } catch (Exception e) {}
    }

    /**
     * Root of the table of contents, or null when the call fails.
     */
    public RMTocItem getRootOfToc() {
        RMTocItem retVal = null;
        Callable<RMTocItem> getRootOfToc = new Callable<RMTocItem>() {
            public RMTocItem call() {
                return mBook.getRootOfToc();
            }
        };
        Future<RMTocItem> getRootOfTocFuture = RMSDKUtil.submitRMSDKOperation(getRootOfToc);
        try {
            retVal = getRootOfTocFuture.get();
        } catch (Exception e) {}
        return retVal;
    }
}
