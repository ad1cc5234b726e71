/*
 * Wraps a Sceneform AR scene view, built entirely through reflection, and shows one 3D model in
 * front of the camera that the user can spin and pinch-scale. The constructor creates the scene
 * view, disables plane drawing, and registers two dynamic proxies: one feeds scene touches into
 * gesture detectors, and one checks every frame for camera tracking. loadModel fetches the
 * renderable once. The frame callback then calls placeModel on the first tracked frame while there
 * is a renderable but no node. hideModel clears the node, so the model is placed afresh after the
 * next tracked frame. The lifecycle methods setupSession, resume, pause and destroy forward to the
 * scene view.
 */
package jp.obnotia.vamp.ar.sceneview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jp.obnotia.vamp.ar.ARObject;
import jp.obnotia.vamp.ar.LoadResult;
import jp.obnotia.vamp.log.Logger;

/**
 * ARViewer用のViewクラス。
 * セッションの設定、モデルの配置、ジェスチャによる回転・拡大縮小を行う。
 *
 */
@TargetApi(Build.VERSION_CODES.N)
public final class ArView extends FrameLayout implements GestureDetector.OnGestureListener,
	ScaleGestureDetector.OnScaleGestureListener {

	/**
	 * The gesture detectors are created only after the scene view exists; the peek-touch proxy
	 * drives them.
	 */
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	/**
	 * This stays null if the reflective setup fails before construction. The setupSession, pause,
	 * resume and destroy methods then do nothing.
	 */
	private SurfaceView sceneView;

	// ARSceneFormのNodeクラスのインスタンス
	private Object modelNode;

	// ARSceneFormのRenderableクラスのインスタンス
	Object renderable;

	/**
	 * The uniform scale from ARObject is applied when a node is placed. It remains 0 unless the
	 * constructor finishes.
	 */
	private float modelScale;
	/**
	 * This records the axis picked by the first scroll event of a drag. It is reset to NONE when a
	 * single finger lifts.
	 */
	@ScrollAxis
	private int scrollMode = ScrollAxis.NONE;

	/**
	 * Constructor
	 *
	 * @param context インスタンスに使用したContext
	 */
	public ArView(final Context context, final ARObject arObject) {
		// Any reflective failure, or a null ARObject, is only logged. The view is then left partly
		// or wholly without a scene.
		super(context);

		String error = null;

		if (arObject != null) {
			try {
				// Sceneformのクラスを取得
				final Class<?> sceneViewClass = Class.forName("com.google.ar.sceneform.ArSceneView");
				final Class<?> planeRendererClass = Class.forName("com.google.ar.sceneform.rendering.PlaneRenderer");
				final Class<?> peekTouchListenerClass = Class.forName("com.google.ar.sceneform.Scene$OnPeekTouchListener");
				final Class<?> updateListenerClass = Class.forName("com.google.ar.sceneform.Scene$OnUpdateListener");
				final Class<?> sceneClass = Class.forName("com.google.ar.sceneform.Scene");

				// Sceneform用のSurfaceViewを作成
				final Constructor<?> constructor = sceneViewClass.getConstructor(Context.class);
				sceneView = (SurfaceView) constructor.newInstance(context);

				final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				layoutParams.gravity = Gravity.CENTER;
				addView(sceneView, layoutParams);
				// The scene view is hidden while the plane renderer is disabled, and then shown
				// again.
				sceneView.setVisibility(GONE);

				gestureDetector = new GestureDetector(context, this);
				scaleDetector = new ScaleGestureDetector(context, this);

				final Object planeRenderer = sceneViewClass.getMethod("getPlaneRenderer").invoke(sceneView);
				planeRendererClass.getMethod("setEnabled", boolean.class).invoke(planeRenderer, false);
				sceneView.setVisibility(VISIBLE);

				final Object scene = sceneViewClass.getMethod("getScene").invoke(sceneView);
				// Dynamic proxies implement Sceneform's listener interfaces, so the code needs no
				// compile-time reference to them. The proxies hold this view through the inner
				// handler classes.
				final Object peekTouchListener = Proxy.newProxyInstance(peekTouchListenerClass.getClassLoader(), new Class[]{peekTouchListenerClass}, new PeekTouchHandler());
				sceneClass.getMethod("addOnPeekTouchListener", peekTouchListenerClass).invoke(scene, peekTouchListener);
				final Object updateListener = Proxy.newProxyInstance(updateListenerClass.getClassLoader(), new Class[]{updateListenerClass}, new SceneUpdateHandler());
				sceneClass.getMethod("addOnUpdateListener", updateListenerClass).invoke(scene, updateListener);

				// This line is reached only after every step above has succeeded; the return skips
				// the error logging.
				modelScale = arObject.getScale();

				return;
			}
			catch (final Exception e) {
				error = e.getMessage();
			}
		}
		else {
			error = "ARObject is null.";
		}

		Logger.debug(error);
	}

	public final SurfaceView getSceneView() {
		return sceneView;
	}

	/**
	 * A null session is passed through unchanged to ArSceneView.setupSession.
	 */
	public final void setupSession(@Nullable final Object session) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		if (sceneView != null) {
			final Class<?> sceneViewClass = Class.forName("com.google.ar.sceneform.ArSceneView");
			final Class<?> sessionClass = Class.forName("com.google.ar.core.Session");
			final Method method = sceneViewClass.getMethod("setupSession", sessionClass);
			method.invoke(sceneView, session);
		}
	}

	/**
	 * This needs a non-null scene view. It loads the renderable only while none is stored, so
	 * repeated calls after a success do nothing. A progress spinner is shown until the load
	 * callback fires.
	 */
	public final void loadModel(@NonNull final ARObject arObject) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		sceneView.setVisibility(VISIBLE);

		if (this.renderable == null) {
			final ProgressBar progressBar = new ProgressBar(getContext());
			final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			this.addView(progressBar, params);

			try {
				arObject.load(getContext(), new ARObject.ModelLoadListener() {
					@Override
					public void onLoaded(@NonNull final LoadResult result, @Nullable final Object renderable) {
						// On failure renderable stays null, so a later call tries loading again. The
						// progress bar is removed on both paths.
						if (result.getErrorCode() != LoadResult.ErrorCode.NO_ERROR) {
							Logger.debug("ARObject build failed." + result.getMessage());
							Toast.makeText(getContext(), "Download Error", Toast.LENGTH_LONG).show();
						}
						else {
							ArView.this.renderable = renderable;
						}

						removeView(progressBar);
					}
				});
			}
			catch (final Exception e) {
				Logger.debug(e.getMessage());

				removeView(progressBar);
				Toast.makeText(getContext(), "Download Error", Toast.LENGTH_LONG).show();

				// The spinner is removed and the error shown before the exception reaches the
				// caller.
				throw e;
			}
		}
	}

	/**
	 * Removing the node and nulling modelNode lets the frame callback place the model again on the
	 * next tracked frame.
	 */
	public final void hideModel() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		final Class<?> sceneViewClass = Class.forName("com.google.ar.sceneform.ArSceneView");
		final Class<?> sceneClass = Class.forName("com.google.ar.sceneform.Scene");

		if (modelNode != null) {
			final Class<?> nodeClass = Class.forName("com.google.ar.sceneform.Node");
			final Object scene = sceneViewClass.getMethod("getScene").invoke(sceneView);
			sceneClass.getMethod("removeChild", nodeClass).invoke(scene, modelNode);
			modelNode = null;
		}

		if (sceneView != null) {
			sceneView.setVisibility(GONE);
		}
	}

	public final void pause() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		if (sceneView != null) {
			final Class<?> sceneViewClass = Class.forName("com.google.ar.sceneform.ArSceneView");
			sceneViewClass.getMethod("pause").invoke(sceneView);
		}
	}

	public final void destroy() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		if (sceneView != null) {
			final Class<?> sceneViewClass = Class.forName("com.google.ar.sceneform.ArSceneView");
			sceneViewClass.getMethod("destroy").invoke(sceneView);
		}
	}

	public final boolean hasSession() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		final Class<?> sceneViewClass = Class.forName("com.google.ar.sceneform.ArSceneView");
		final Method method = sceneViewClass.getMethod("getSession");
		return sceneView != null && method.invoke(sceneView) != null;
	}

	/**
	 * Places the renderable at a point fixed relative to the camera, then attaches it to the
	 * scene. The offset (0, -0.15, -0.7) sits 0.7 units ahead along the camera's -Z axis and 0.15
	 * units below. It is rotated by the camera's world rotation and then added to the camera's
	 * world position.
	 */
	public final void placeModel() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		final Class<?> sceneViewClass = Class.forName("com.google.ar.sceneform.ArSceneView");
		final Class<?> nodeClass = Class.forName("com.google.ar.sceneform.Node");
		final Class<?> renderableClass = Class.forName("com.google.ar.sceneform.rendering.Renderable");
		final Class<?> vector3Class = Class.forName("com.google.ar.sceneform.math.Vector3");
		final Class<?> nodeParentClass = Class.forName("com.google.ar.sceneform.NodeParent");
		final Class<?> cameraClass = Class.forName("com.google.ar.sceneform.Camera");
		final Class<?> sceneClass = Class.forName("com.google.ar.sceneform.Scene");
		final Class<?> quaternionClass = Class.forName("com.google.ar.sceneform.math.Quaternion");

		final Object scene = sceneViewClass.getMethod("getScene").invoke(sceneView);
		final Object camera = sceneClass.getMethod("getCamera").invoke(scene);
		final Object worldPosition = cameraClass.getMethod("getWorldPosition").invoke(camera);
		final Object worldRotation = cameraClass.getMethod("getWorldRotation").invoke(camera);

		// 前方に移動させるベクトルを作成する
		final Constructor<?> vector3Constructor = vector3Class.getConstructor(float.class, float.class, float.class);
		final Object posVector = vector3Constructor.newInstance(0, -0.15F, -0.7F);
		final Object rotationVector = quaternionClass.getMethod("rotateVector", quaternionClass, vector3Class).invoke(null, worldRotation, posVector);
		final Object position = vector3Class.getMethod("add", vector3Class, vector3Class).invoke(null, worldPosition, rotationVector);

		// ノードに位置情報と3Dモデルの情報を格納する
		modelNode = nodeClass.newInstance();
		nodeClass.getMethod("setWorldPosition", vector3Class).invoke(modelNode, position);
		nodeClass.getMethod("setRenderable", renderableClass).invoke(modelNode, renderable);

		// スケールを指定する
		final Method scaleMethod = nodeClass.getMethod("setWorldScale", vector3Class);
		// A modelScale of 1.5, for example, gives the vector (1.5, 1.5, 1.5).
		final Object scaleVector = vector3Constructor.newInstance(modelScale, modelScale, modelScale);
		scaleMethod.invoke(modelNode, scaleVector);

		// Giving the node the scene as its parent is what makes it appear.
		nodeClass.getMethod("setParent", nodeParentClass).invoke(modelNode, scene);
	}

	public final void resume() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		if (sceneView != null) {
			final Class<?> sceneViewClass = Class.forName("com.google.ar.sceneform.ArSceneView");
			sceneViewClass.getMethod("resume").invoke(sceneView);
		}
	}

	// OnGestureListener

	@Override
	public boolean onDown(final MotionEvent event) {
		return false;
	}

	@Override
	public boolean onScroll(final MotionEvent event1, final MotionEvent event2, final float distanceX, final float distanceY) {
		if (modelNode == null) {
			return false;
		}

		// The first scroll event of a drag only picks an axis and is consumed. For example, dx 10
		// and dy 4 give HORIZONTAL; equal magnitudes also give HORIZONTAL.
		if (scrollMode == ScrollAxis.NONE) {
			scrollMode = Math.abs(distanceX) >= Math.abs(distanceY) ? ScrollAxis.HORIZONTAL : ScrollAxis.VERTICAL;

			return true;
		}

		try {
			// ARSceneformのライブラリから必要クラスを取得
			final Class<?> nodeClass = Class.forName("com.google.ar.sceneform.Node");
			final Class<?> vector3Class = Class.forName("com.google.ar.sceneform.math.Vector3");
			final Class<?> quaternionClass = Class.forName("com.google.ar.sceneform.math.Quaternion");

			// フィールドの取得
			final Field xField = quaternionClass.getField("x");
			final Field yField = quaternionClass.getField("y");
			final Field zField = quaternionClass.getField("z");
			final Field wField = quaternionClass.getField("w");

			// Only horizontal drags change the model. Vertical drags fall through to return true
			// with no effect.
			if (scrollMode == ScrollAxis.HORIZONTAL) {
				// ノードの回転を取得
				final Object localRotation = nodeClass.getMethod("getLocalRotation").invoke(modelNode);
				final Object upVector = vector3Class.getMethod("up").invoke(null);

				// Only the y and w parts of the current rotation are kept, dropping the x and z
				// components before the new turn is added.
				final Object baseRotation = quaternionClass
					.getConstructor(float.class, float.class, float.class, float.class)
					.newInstance(0F, yField.getFloat(localRotation), 0F, wField.getFloat(localRotation));

				// 掃引角度を算出してQuaternionを生成
				final Object rotationQuaternion = quaternionClass.getMethod("axisAngle", vector3Class, float.class).invoke(null, upVector, -distanceX * 0.3F);

				// 基準の回転と現在の回転を乗算して合成
				final Method multiplyMethod = quaternionClass.getMethod("multiply", quaternionClass, quaternionClass);
				// The quaternions are combined in the order base then increment; quaternion
				// multiplication is not commutative.
				final Object newRotation = multiplyMethod.invoke(null, baseRotation, rotationQuaternion);

				nodeClass.getMethod("setLocalRotation", quaternionClass).invoke(modelNode, newRotation);
			}

			return true;
		}
		catch (final Exception e) {
			Logger.debug(e.getMessage());
		}

		return false;
	}

	@Override
	public void onLongPress(final MotionEvent event) {
	}

	@Override
	public boolean onFling(final MotionEvent event1, final MotionEvent event2, final float velocityX, final float velocityY) {
		return false;
	}

	@Override
	public void onShowPress(final MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent event) {
		return false;
	}

	// OnScaleGestureListener

	@Override
	public boolean onScale(final ScaleGestureDetector detector) {
		if (modelNode == null) {
			return false;
		}

		try {
			// ARSceneformのライブラリから必要クラスを取得
			final Class<?> nodeClass = Class.forName("com.google.ar.sceneform.Node");
			final Class<?> vector3Class = Class.forName("com.google.ar.sceneform.math.Vector3");

			// 拡大・縮小
			final Object localScale = nodeClass.getMethod("getLocalScale").invoke(modelNode);
			// The scale factor applies per event, so successive pinch events compound on the
			// current local scale. The result is written back as the world scale.
			final Object newScale = vector3Class.getMethod("scaled", float.class).invoke(localScale, detector.getScaleFactor());
			nodeClass.getMethod("setWorldScale", vector3Class).invoke(modelNode, newScale);

			return true;
		}
		catch (final Exception e) {
			Logger.debug(e.getMessage());
		}

		return false;
	}

	@Override
	public boolean onScaleBegin(final ScaleGestureDetector detector) {
		// Returning false while no model is placed makes the detector ignore the pinch.
		return modelNode != null;
	}

	@Override
	public void onScaleEnd(final ScaleGestureDetector detector) {
	}

	/**
	 * onPeekTouchメソッド用のProxy Handlerクラス
	 */
	final class PeekTouchHandler implements InvocationHandler {

		@NonNull
		private ArView arView;

		/**
		 * The outer view is captured so the proxy callback can reach its detectors and scroll
		 * state.
		 */
		private PeekTouchHandler() {
			super();

			this.arView = ArView.this;
		}

		/**
		 * This handles onPeekTouch, whose second argument is the MotionEvent. One pointer goes to
		 * the scroll detector, and ACTION_UP resets the axis so the next drag chooses again. More
		 * than one pointer goes to the scale detector. The method returns null, matching the
		 * listener's void method.
		 */
		@Override
		public Object invoke(final Object proxy, final Method method, @Nullable final Object[] objects) {
			final String methodName = method.getName();

			switch (methodName) {
				case "onPeekTouch": {
					if (objects.length >= 2 && objects[1] instanceof MotionEvent) {
						final MotionEvent motionEvent = (MotionEvent) objects[1];
						if (motionEvent.getPointerCount() == 1) {
							if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
								arView.scrollMode = ScrollAxis.NONE;
							}

							arView.gestureDetector.onTouchEvent(motionEvent);
						}
						else {
							arView.scaleDetector.onTouchEvent(motionEvent);
						}
					}

					break;
				}

				default: {
					break;
				}
			}

			return null;
		}
	}

	/**
	 * onUpdateメソッド用のProxyHandlerクラス
	 */
	final class SceneUpdateHandler implements InvocationHandler {

		@NonNull
		private ArView arView;

		/**
		 * This runs on every scene update. The model is placed only when an AR frame exists, its
		 * camera's tracking state prints as TRACKING, a renderable is loaded, and no node exists
		 * yet. Failures are logged and the frame is skipped.
		 */
		@Override
		public Object invoke(final Object proxy, final Method method, @Nullable final Object[] objects) {
			final String methodName = method.getName();

			switch (methodName) {
				case "onUpdate": {
					try {
						final Class<?> sceneViewClass = Class.forName("com.google.ar.sceneform.ArSceneView");
						final Class<?> frameClass = Class.forName("com.google.ar.core.Frame");
						final Class<?> cameraClass = Class.forName("com.google.ar.core.Camera");

						if (arView.sceneView != null) {
							final Object frame = sceneViewClass.getMethod("getArFrame").invoke(arView.sceneView);

							if (frame != null) {
								final Object camera = frameClass.getMethod("getCamera").invoke(frame);

								if (camera != null && cameraClass.getMethod("getTrackingState").invoke(camera).toString().toUpperCase()
									.equals("TRACKING")) {
									// The model is placed on the first tracked frame once it is
									// loaded and after it was cleared, and onUpdate runs every frame.
									if (arView.modelNode == null && arView.renderable != null) {
										arView.placeModel();
									}
								}
							}
						}
					}
					catch (final Exception e) {
						Logger.debug(e.getMessage());
					}

					break;
				}

				default: {
					break;
				}
			}

			return null;
		}

		private SceneUpdateHandler() {
			super();

			this.arView = ArView.this;
		}
	}
}
