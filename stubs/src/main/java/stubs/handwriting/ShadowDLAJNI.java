/*
 * Classifiers and result groups draw handles from one counter starting at 1, so handles never
 * repeat across the two maps and 0 means no handle. Strokes are only counted, not kept, and a
 * group lists them as indices in the order they were added: after three strokes, analyze makes a
 * child group with strokes 0, 1 and 2 and then a root that holds it. Each analyze frees the
 * previous root and its child through dropResult. Unknown handles and out-of-range ids give 0, -1
 * or GT_OTHER instead of failing.
 */
package stubs.handwriting;

import com.samsung.android.sdk.handwriting.document.impl.tools.DLAClassifier;
import com.samsung.android.sdk.handwriting.document.impl.tools.DLAJNI;
import com.samsung.android.sdk.handwriting.document.impl.tools.Group;
import com.samsung.android.sdk.handwriting.document.impl.tools.Stroke;
import com.samsung.android.sdk.handwriting.document.impl.tools.Workflow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the document-analysis library SPenRecognizerDocument (a native host that can't be
 * had). A classifier initialized from non-empty model data gets a handle and keeps the strokes
 * added to it; analyze groups them as the framework analyzer's stand-in does: all strokes, in the
 * order added, in one non-text group under the result's root. It tells no text from drawing.
 */
@Implements(value = DLAJNI.class, isInAndroidSdk = false)
public class ShadowDLAJNI {
    private static final int EC_SUCCESS = 0;
    private static final int EC_FAIL = 1;
    /** GT_OTHER numbers on from GT_TEXT. */
    private static final int GT_TEXT = 0;
    private static final int GT_OTHER = GT_TEXT + 1;

    private static final class Classifier {
        int strokeCount;
        long result;
    }

    private static final class ResultGroup {
        final int label;
        final List<Integer> strokes = new ArrayList<>();
        final List<Long> children = new ArrayList<>();

        ResultGroup(int label) {
            this.label = label;
        }
    }

    private static long nextHandle = 1;
    private static final Map<Long, Classifier> classifiers = new HashMap<>();
    private static final Map<Long, ResultGroup> groups = new HashMap<>();

    @Implementation
    protected static int DLAClassifier_EC_SUCCESS_get() {
        return EC_SUCCESS;
    }

    @Implementation
    protected static int DLAClassifier_EC_FAIL_get() {
        return EC_FAIL;
    }

    @Implementation
    protected static int Group_GT_TEXT_get() {
        return GT_TEXT;
    }

    @Implementation
    protected static synchronized long DLAClassifier_init__SWIG_1(byte[] data) {
        if (data == null || data.length == 0) {
            return 0;
        }
        classifiers.put(nextHandle, new Classifier());
        return nextHandle++;
    }

    @Implementation
    protected static synchronized void delete_DLAClassifier(long handle) {
        Classifier classifier = classifiers.remove(handle);
        if (classifier != null) {
            dropResult(classifier);
        }
    }

    @Implementation
    protected static synchronized int DLAClassifier_addStroke(long handle, DLAClassifier self, Stroke stroke) {
        Classifier classifier = classifiers.get(handle);
        if (classifier == null || stroke == null || stroke.isEmpty()) {
            return EC_FAIL;
        }
        classifier.strokeCount++;
        return EC_SUCCESS;
    }

    @Implementation
    protected static synchronized void DLAClassifier_reset(long handle, DLAClassifier self, boolean isBatch) {
        Classifier classifier = classifiers.get(handle);
        if (classifier != null) {
            classifier.strokeCount = 0;
            dropResult(classifier);
        }
    }

    @Implementation
    protected static synchronized int DLAClassifier_analyze(long handle, DLAClassifier self, boolean isSimple,
            long workflowHandle, Workflow workflow) {
        Classifier classifier = classifiers.get(handle);
        if (classifier == null) {
            return EC_FAIL;
        }
        dropResult(classifier);
        ResultGroup root = new ResultGroup(GT_OTHER);
        if (classifier.strokeCount > 0) {
            ResultGroup all = new ResultGroup(GT_OTHER);
            for (int i = 0; i < classifier.strokeCount; i++) {
                all.strokes.add(i);
            }
            groups.put(nextHandle, all);
            root.children.add(nextHandle++);
        }
        groups.put(nextHandle, root);
        classifier.result = nextHandle++;
        return EC_SUCCESS;
    }

    @Implementation
    protected static synchronized long DLAClassifier_getResult(long handle, DLAClassifier self) {
        Classifier classifier = classifiers.get(handle);
        return classifier == null ? 0 : classifier.result;
    }

    @Implementation
    protected static synchronized int Group_getChildCount(long handle, Group self) {
        ResultGroup group = groups.get(handle);
        return group == null ? 0 : group.children.size();
    }

    @Implementation
    protected static synchronized long Group_getChild(long handle, Group self, int id) {
        ResultGroup group = groups.get(handle);
        return (group == null || id < 0 || id >= group.children.size()) ? 0 : group.children.get(id);
    }

    @Implementation
    protected static synchronized int Group_getStrokeCount(long handle, Group self) {
        ResultGroup group = groups.get(handle);
        return group == null ? 0 : group.strokes.size();
    }

    @Implementation
    protected static synchronized int Group_getStroke(long handle, Group self, int id) {
        ResultGroup group = groups.get(handle);
        return (group == null || id < 0 || id >= group.strokes.size()) ? -1 : group.strokes.get(id);
    }

    @Implementation
    protected static synchronized int Group_getLabel(long handle, Group self) {
        ResultGroup group = groups.get(handle);
        return group == null ? GT_OTHER : group.label;
    }

    /** The result belongs to its classifier: a new analysis, a reset or the delete frees it. */
    private static void dropResult(Classifier classifier) {
        ResultGroup root = groups.remove(classifier.result);
        if (root != null) {
            for (long child : root.children) {
                groups.remove(child);
            }
        }
        classifier.result = 0;
    }
}
