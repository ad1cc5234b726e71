/*
 * Hosts a Sceneform SceneView that shows a 3D model from an ARObject and lets the user spin, tilt
 * and pinch-scale it, reaching every Sceneform class by name through reflection. The constructor
 * builds the view hidden and registers a proxy peek-touch listener that feeds touches to a
 * GestureDetector or ScaleGestureDetector, whose callbacks here change the node's rotation or
 * scale. loadModel shows the view and gets a renderable built once, then addModelToScene creates
 * the node and plays a one-turn spin; removeNode takes the node out and hides the view.
 * pauseScene, resumeScene and destroyScene forward to the SceneView.
 */
package jp.obnotia.vamp.ar.sceneview;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jp.obnotia.vamp.ar.ARObject;
import jp.obnotia.vamp.ar.LoadResult;
import jp.obnotia.vamp.log.Logger;

@TargetApi(24)
public final class SceneViewContainer extends FrameLayout implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * The Sceneform SceneView built in the constructor, kept as its SurfaceView base type; it
     * fills the container and stays hidden until loadModel.
     */
    private SurfaceView sceneView = null;

    /**
     * Fed by TouchHandler: single-pointer events go to gestureDetector for scroll rotation,
     * multi-pointer events to scaleDetector for pinch scaling.
     */
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    /**
     * Sceneform Node carrying the model, or null when nothing is in the scene; onScroll, onScale
     * and onScaleBegin do nothing while it is null, and removeNode sets it back to null.
     */
    Object node = null;

    /**
     * Axis the current drag is locked to; onScroll picks it on the first scroll event and
     * TouchHandler resets it to NONE on ACTION_UP, so each new drag chooses again.
     */
    private int scrollAxis = ScrollAxis.NONE;

    /**
     * Renderable from the first successful ARObject build; once set, loadModel skips building and
     * adds the model straight away.
     */
    Object renderable = null;

    private float scale = 1.0f;

    /**
     * Receives every call made on the dynamic proxy that implements Scene.OnPeekTouchListener and
     * routes the touch to the gesture detectors.
     */
    private final class TouchHandler implements InvocationHandler {
        private SceneViewContainer container;

        private TouchHandler() {
            this.container = SceneViewContainer.this;
        }

        /**
         * Only calls named onPeekTouch are acted on, with the MotionEvent expected as the second
         * argument; every call, whatever its name, returns null.
         */
        public Object invoke(Object proxy, Method method, Object[] args) {

            String methodName = method.getName();

            switch (methodName) {
                case "onPeekTouch": {
                    if (args.length >= 2 && args[1] instanceof MotionEvent) {

                        MotionEvent event = (MotionEvent)args[1];
                        // One finger drives rotation through gestureDetector; ACTION_UP clears the
                        // axis lock before the detector sees that event.
                        if (event.getPointerCount() == 1) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                this.container.scrollAxis = ScrollAxis.NONE;
                            }
                            gestureDetector.onTouchEvent(event);
                        } else {
                            scaleDetector.onTouchEvent(event);
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Creates the SceneView by reflection, adds it at full size, registers the proxy peek-touch
     * listener on its Scene, sets up both detectors with this class as their listener, and hides
     * the view.
     */
    public SceneViewContainer(Context context, ARObject object) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        super(context);

        Class<?> classSceneView = Class.forName("com.google.ar.sceneform.SceneView");
        Class classOnPeekTouchListener = Class.forName("com.google.ar.sceneform.Scene$OnPeekTouchListener");
        Class<?> classScene = Class.forName("com.google.ar.sceneform.Scene");

        Constructor<?> sceneViewConstructor = classSceneView.getConstructor(new Class[] { Context.class });
        this.sceneView = (SurfaceView)sceneViewConstructor.newInstance(new Object[] { context });
        this.sceneView.setBackgroundColor(0xFFFFFFFF);
        addView(this.sceneView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        Method getScene = classSceneView.getMethod("getScene");
        Object scene = getScene.invoke(this.sceneView);
        // The listener interface exists here only as a Class object, so Proxy.newProxyInstance
        // implements it at run time and sends each call to TouchHandler.invoke.
        Object proxyInstance = Proxy.newProxyInstance(classOnPeekTouchListener.getClassLoader(), new Class[] { classOnPeekTouchListener }, new TouchHandler());
        Method addOnPeekTouchListener = classScene.getMethod("addOnPeekTouchListener", new Class[] { classOnPeekTouchListener });
        addOnPeekTouchListener.invoke(scene, new Object[] { proxyInstance });

        this.gestureDetector = new GestureDetector(context, this);
        this.scaleDetector = new ScaleGestureDetector(context, this);

        this.sceneView.setVisibility(View.GONE);

        this.scale = object.getScale();
    }

    /**
     * Expects renderable to be set, which both loadModel paths ensure. Creates a new Node,
     * attaches the renderable, places it at world (0, -0.15, -0.5), scales it uniformly, adds it
     * to the scene, sets it to zero rotation and, half a second later, plays a one-second
     * 360-degree spin about the y axis.
     */
    final void addModelToScene() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        Class<?> classNode = Class.forName("com.google.ar.sceneform.Node");
        Class<?> classRenderable = Class.forName("com.google.ar.sceneform.rendering.Renderable");
        Class<?> classVector3 = Class.forName("com.google.ar.sceneform.math.Vector3");
        Class<?> classQuaternion = Class.forName("com.google.ar.sceneform.math.Quaternion");
        Class<?> classSceneView = Class.forName("com.google.ar.sceneform.SceneView");
        Class<?> classScene = Class.forName("com.google.ar.sceneform.Scene");
        // Only checks that the class is present.
        Class.forName("com.google.ar.sceneform.Camera");
        Class<?> classQuaternionEvaluator = Class.forName("com.google.ar.sceneform.math.QuaternionEvaluator");

        this.node = classNode.newInstance();

        Method setRenderable = classNode.getMethod("setRenderable", classRenderable);
        setRenderable.invoke(this.node, this.renderable);

        final float cameraDistance = -0.15F;
        final float objectDistance = -0.5F;

        Constructor<?> vectorConstructor = classVector3.getConstructor(new Class[] { float.class, float.class, float.class });
        final Object nodePosition = vectorConstructor.newInstance(new Object[] { 0.0F, cameraDistance, objectDistance });
        Method setWorldPosition = classNode.getMethod("setWorldPosition", new Class[] { classVector3 });
        setWorldPosition.invoke(this.node, new Object[] { nodePosition });

        Method oneMethod = classVector3.getMethod("one");
        Object oneVector3 = oneMethod.invoke(null, new Object[0]);
        Method scaledMethod = classVector3.getMethod("scaled", new Class[] { float.class });
        // Vector3.one().scaled(scale) gives the same factor on every axis; for example scale 0.2
        // yields (0.2, 0.2, 0.2).
        Object scaledVector3 = scaledMethod.invoke(oneVector3, new Object[] { this.scale });
        Method setWorldScale = classNode.getMethod("setWorldScale", new Class[] { classVector3 });
        setWorldScale.invoke(this.node, new Object[] { scaledVector3 });

        Method getScene = classSceneView.getMethod("getScene");
        Object scene = getScene.invoke(this.sceneView);

        Method addChildMethod = classScene.getMethod("addChild", new Class[] { classNode });
        addChildMethod.invoke(scene, new Object[] { this.node });

        final Method axisAngleMethod = classQuaternion.getMethod("axisAngle", new Class[] { classVector3, float.class });

        Object upAxis;

        // axisAngle takes degrees, giving keyframes at 0, 120, 240 and 360 about y; Method.invoke
        // widens the int angles to float. 0 and 360 describe the same orientation, so the two
        // middle keyframes give the animator distinct orientations to pass through on the full
        // turn.
        upAxis = vectorConstructor.newInstance(new Object[] { 0.0F, 1.0F, 0.0F });
        final Object q0 = axisAngleMethod.invoke(null, new Object[] { upAxis, 0 });
        upAxis = vectorConstructor.newInstance(new Object[] { 0.0F, 1.0F, 0.0F });
        final Object q1 = axisAngleMethod.invoke(null, new Object[] { upAxis, 120 });
        upAxis = vectorConstructor.newInstance(new Object[] { 0.0F, 1.0F, 0.0F });
        final Object q2 = axisAngleMethod.invoke(null, new Object[] { upAxis, 240 });
        upAxis = vectorConstructor.newInstance(new Object[] { 0.0F, 1.0F, 0.0F });
        final Object q3 = axisAngleMethod.invoke(null, new Object[] { upAxis, 360 });

        final Method setWorldRotationMethod = classNode.getMethod("setWorldRotation", new Class[] { classQuaternion });
        setWorldRotationMethod.invoke(this.node, new Object[] { q0 });

        final ObjectAnimator animation = new ObjectAnimator();
        animation.setObjectValues(new Object[] { q0, q1, q2, q3 });
        // ObjectAnimator finds the node's setWorldRotation method from the property name
        // "worldRotation", and QuaternionEvaluator blends between consecutive keyframes.
        animation.setPropertyName("worldRotation");
        animation.setEvaluator((TypeEvaluator) classQuaternionEvaluator.newInstance());
        // Repeat count 0 plays the spin once; linear timing over 1000 ms spends about 333 ms on
        // each 120-degree step.
        animation.setRepeatCount(0);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000L);
        animation.setTarget(this.node);
        // The start is posted to the main looper after 500 ms, so the animator runs on the UI
        // thread whichever thread called this method.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public final void run() {
                animation.start();
            }
        }, 500L);
    }


    public final SurfaceView getSceneView() {
        return this.sceneView;
    }

    /**
     * Shows the SceneView and puts the model in it. The first time, it shows a centered
     * ProgressBar and asks the ARObject to build the renderable; the callback stores it and, if no
     * node exists, posts addModelToScene 500 ms later. Later calls reuse the stored renderable and
     * call addModelToScene at once, on the calling thread.
     */
    public final void loadModel(ARObject object) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        this.sceneView.setVisibility(View.VISIBLE);

        if (this.renderable == null) {
            final ProgressBar progressBar = new ProgressBar(getContext());
            FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            progressBarLayoutParams.gravity = Gravity.CENTER;
            addView(progressBar, progressBarLayoutParams);

            try {
                object.build(getContext(), new ARObject.ModelLoadListener() {
                    private ProgressBar bar = progressBar;

                    @Override
                    public void onBuildFinished(LoadResult result, Object renderable) {
                        // Any error code other than NO_ERROR leaves renderable as it was, logs the
                        // message and shows a "Download Error" toast; while renderable stays null
                        // the next loadModel builds again.
                        if (result.getErrorCode() != LoadResult.ErrorCode.NO_ERROR) {
                            Logger.d("ARObject build failed." + result.getMessage());
                            Toast.makeText(SceneViewContainer.this.getContext(), "Download Error", Toast.LENGTH_LONG).show();
                        } else {
                            Logger.info("ARObject build success.");
                            SceneViewContainer.this.renderable = renderable;
                            // The node check stops a build that finishes after a model is already
                            // in the scene from adding a second node; a null renderable from a
                            // successful result adds nothing, and the next loadModel builds again.
                            if (SceneViewContainer.this.renderable != null && node == null) {
                                try {
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        public void run() {
                                            try {
                                                SceneViewContainer.this.addModelToScene();
                                            } catch (Exception e) {
                                                // Any reflection failure inside addModelToScene ends
                                                // with an "Internal Error" toast; renderable is
                                                // already stored, so a later loadModel call goes
                                                // straight to addModelToScene.
                                                Toast.makeText(SceneViewContainer.this.getContext(), "Internal Error", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }, 500L);
                                } catch (Exception e) {
                                    Logger.d(e.getMessage());
                                    SceneViewContainer.this.removeView(this.bar);
                                    Toast.makeText(SceneViewContainer.this.getContext(), "Internal Error", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        // Runs at the end of every path through the callback, so on success the
                        // progress bar is gone before the delayed addModelToScene runs.
                        SceneViewContainer.this.removeView(this.bar);
                    }
                });
            } catch (Exception e) {
                // A failure thrown by build itself removes the progress bar and passes the
                // exception to the caller, with no renderable stored.
                Logger.d(e.getMessage());
                removeView(progressBar);
                throw e;
            }
        } else {
            addModelToScene();
        }

    }

    /**
     * Removes the node from the scene and clears the field so the gesture handlers stop acting and
     * the build callback can add a node again; the SceneView is hidden whether or not a node
     * existed.
     */
    public final void removeNode() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> classSceneView = Class.forName("com.google.ar.sceneform.SceneView");
        Class<?> classScene = Class.forName("com.google.ar.sceneform.Scene");
        Class<?> classNode = Class.forName("com.google.ar.sceneform.Node");

        if (this.node != null && this.sceneView != null) {
            Method getScene = classSceneView.getMethod("getScene");
            Object sceneObject = getScene.invoke(this.sceneView);
            Method removeChild = classScene.getMethod("removeChild", new Class[] { classNode });
            removeChild.invoke(sceneObject, new Object[] { this.node });

            this.node = null;
        }

        this.sceneView.setVisibility(View.GONE);

    }

    /**
     * pauseScene, resumeScene and destroyScene each look up SceneView and the method by name on
     * every call and invoke it on the view; exceptions thrown inside Sceneform arrive wrapped in
     * InvocationTargetException.
     */
    public final void pauseScene() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> classSceneView = Class.forName("com.google.ar.sceneform.SceneView");

        Method pauseMethod = classSceneView.getMethod("pause");
        pauseMethod.invoke(this.sceneView);
    }

    public final void resumeScene() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> classSceneView = Class.forName("com.google.ar.sceneform.SceneView");

        Method resumeMethod = classSceneView.getMethod("resume");
        resumeMethod.invoke(this.sceneView);
    }

    public final void destroyScene() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> classSceneView = Class.forName("com.google.ar.sceneform.SceneView");

        Method destroyMethod = classSceneView.getMethod("destroy");
        destroyMethod.invoke(this.sceneView);
    }

    /**
     * The GestureDetector callbacks other than onScroll have no effect here, and TouchHandler
     * ignores the detector's return value, so these results are not used.
     */
    public final boolean onDown(MotionEvent e) {
        return false;
    }

    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public final void onLongPress(MotionEvent e) {

    }

    /**
     * Multiplies the node's current world scale by this event's factor, so a pinch compounds:
     * scale 0.2 with factor 1.1 becomes 0.22. Returning true, even after a logged failure, tells
     * ScaleGestureDetector the event was handled, so the next factor is measured from this event.
     */
    public final boolean onScale(ScaleGestureDetector detector) {
        if (this.node == null) {
            return false;
        }

        try {
            Class<?> classNode = Class.forName("com.google.ar.sceneform.Node");
            Class<?> classVector3 = Class.forName("com.google.ar.sceneform.math.Vector3");

            Method getWorldScale = classNode.getMethod("getWorldScale");
            Object scaledVector3 = getWorldScale.invoke(this.node);

            Method scaled = classVector3.getMethod("scaled", new Class[] { float.class });
            scaledVector3 = scaled.invoke(scaledVector3, new Object[] { detector.getScaleFactor() });

            Method setWorldScale = classNode.getMethod("setWorldScale", new Class[] { classVector3 });
            setWorldScale.invoke(this.node, new Object[] { scaledVector3 });
        } catch (Exception e) {
            Logger.d(e.getMessage());
        }

        return true;
    }

    /**
     * Returning false while there is no node makes the detector ignore the rest of that pinch.
     */
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        return (this.node != null);
    }

    public final void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * Rotates the node by a drag: horizontal drags turn it about the up axis, vertical drags tilt
     * it about the right axis, clamped to ±55 degrees. The first scroll event of each drag only
     * picks the axis.
     */
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (this.node == null) {
            return false;
        }

        if (this.scrollAxis == ScrollAxis.NONE) {
            // The larger of |distanceX| and |distanceY| picks the axis, with ties going
            // horizontal; distanceX 5 and distanceY -3 choose HORIZONTAL. That event itself does
            // not rotate.
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                this.scrollAxis = ScrollAxis.HORIZONTAL;
            } else {
                this.scrollAxis = ScrollAxis.VERTICAL;
            }
            return true;
        }

        try {
            Class<?> classNode = Class.forName("com.google.ar.sceneform.Node");
            Class<?> classVector3 = Class.forName("com.google.ar.sceneform.math.Vector3");
            Class<?> classQuaternion = Class.forName("com.google.ar.sceneform.math.Quaternion");

            Field xField = classQuaternion.getField("x");
            Field yField = classQuaternion.getField("y");
            Field zField = classQuaternion.getField("z");
            Field wField = classQuaternion.getField("w");

            if (scrollAxis == ScrollAxis.HORIZONTAL) {
                Method getWorldRotation = classNode.getMethod("getWorldRotation");
                Object rotationQuaternion = getWorldRotation.invoke(this.node);

                Method upMethod = classVector3.getMethod("up");
                Object upVector3 = upMethod.invoke(null, new Object[0]);

                // Keeping only y and w of the current rotation drops any tilt, so after a
                // horizontal step the node is rotated about the up axis alone.
                float x = 0.0F;
                float y = yField.getFloat(rotationQuaternion);
                float z = 0.0F;
                float w = wField.getFloat(rotationQuaternion);

                Constructor<?> quaternionConstructor = classQuaternion.getConstructor(new Class[] { float.class, float.class, float.class, float.class });
                Object rotationQuaternion0 = quaternionConstructor.newInstance(new Object[] { x, y, z, w });

                Method axisAngleMethod = classQuaternion.getMethod("axisAngle", new Class[] { classVector3, float.class });
                // The step is 0.3 degrees per pixel of scroll with the sign flipped: distanceX 10
                // turns the node by -3 degrees.
                Object rotationQuaternion1 = axisAngleMethod.invoke(null, new Object[] { upVector3, -distanceX * 0.3F });

                Method multiplyMethod = classQuaternion.getMethod("multiply", new Class[] { classQuaternion, classQuaternion });
                Object rotationQuaternion2 = multiplyMethod.invoke(null, new Object[] { rotationQuaternion0, rotationQuaternion1} );

                Method setWorldRotation = classNode.getMethod("setWorldRotation", new Class[] { classQuaternion });
                setWorldRotation.invoke(this.node, new Object[] { rotationQuaternion2 });

            } else if (scrollAxis == ScrollAxis.VERTICAL) {
                Method getWorldRotation = classNode.getMethod("getWorldRotation");
                Object rotationQuaternion = getWorldRotation.invoke(this.node);

                Method rightMethod = classVector3.getMethod("right");
                Object rightVector3 = rightMethod.invoke(null, new Object[0]);

                // Keeping only x and w drops the turn about the up axis, so after a vertical step
                // the node is tilted about the right axis alone, and the tilt below is read from
                // that rotation.
                float x = xField.getFloat(rotationQuaternion);
                float y = 0.0F;
                float z = 0.0F;
                float w = wField.getFloat(rotationQuaternion);

                Constructor<?> quaternionConstructor = classQuaternion.getConstructor(new Class[] { float.class, float.class, float.class, float.class });
                Object rotationQuaternion0 = quaternionConstructor.newInstance(new Object[] { x, y, z, w });

                Method axisAngleMethod = classQuaternion.getMethod("axisAngle", new Class[] { classVector3, float.class });
                Object rotationQuaternion1 = axisAngleMethod.invoke(null, new Object[] { rightVector3, -distanceY * 0.3F });

                Method multiplyMethod = classQuaternion.getMethod("multiply", new Class[] { classQuaternion, classQuaternion });
                Method setWorldRotation = classNode.getMethod("setWorldRotation", new Class[] { classQuaternion });
                Object rotationQuaternion2 = multiplyMethod.invoke(null, new Object[] { rotationQuaternion0, rotationQuaternion1} );
                setWorldRotation.invoke(this.node, new Object[] { rotationQuaternion2 });
                x = xField.getFloat(rotationQuaternion2);
                w = wField.getFloat(rotationQuaternion2);

                // Clamps the tilt of the new rotation, its angle about the right axis, to this
                // limit: 55 degrees in radians.
                final float limitValue = 0.9599311F;

                // When the tilt, read from x and w whatever the sign of w, is above the limit or
                // below its negative, the rotation is set again to ±limit about the right axis.
                final double tilt = 2.0 * Math.atan2(w < 0 ? -x : x, Math.abs(w));
                if (tilt > limitValue) {
                    // axisAngle takes degrees, so the radian limit is converted back, to about 55,
                    // to build the clamped rotation.
                    rotationQuaternion2 = axisAngleMethod.invoke(null, new Object[] { rightVector3, (float) Math.toDegrees(limitValue) });
                    setWorldRotation.invoke(this.node, new Object[] { rotationQuaternion2 });
                } else if (tilt < -limitValue) {
                    rotationQuaternion2 = axisAngleMethod.invoke(null, new Object[] { rightVector3, (float) -Math.toDegrees(limitValue) });
                    setWorldRotation.invoke(this.node, new Object[] { rotationQuaternion2 });
                }
            }
        } catch (Exception e) {
            Logger.d(e.getMessage());
        }

        return true;
    }

    public final void onShowPress(MotionEvent e) {

    }

    public final boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
