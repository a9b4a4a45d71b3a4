/*
 * Sets up and plays a block world on top of the engine loop. init loads the atlas and font,
 * generates the world around the spawn, and puts the player on the surface there. It then builds
 * the hotbar, debug lines, gui manager and chat, and installs key and character callbacks. Each
 * frame, input turns mouse movement into camera rotation and clicks into breaking, placing or
 * picking blocks. update turns held keys into velocity and steps physics, and render draws visible
 * chunks and then the 2D layer. While chatOpen is set, keys and clicks go to the chat instead.
 */
package net.valratix.test;

import java.util.ArrayList;
import java.util.List;

import net.valratix.core.EngineManager;
import net.valratix.core.ILogic;
import net.valratix.core.Model;
import net.valratix.core.ModelBuilder;
import net.valratix.core.MouseInput;
import net.valratix.core.Object;
import net.valratix.core.Texture;
import net.valratix.core.WindowManager;
import net.valratix.core.rendering.BitmapFont;
import net.valratix.core.rendering.Camera;
import net.valratix.core.rendering.Frustum;
import net.valratix.core.rendering.RenderManager;
import net.valratix.core.rendering.ui.DebugMenuUI;
import net.valratix.core.rendering.ui.DebugMenuUI.Corner;
import net.valratix.core.rendering.ui.GuiManager;
import net.valratix.core.rendering.ui.UIElement;
import net.valratix.core.rendering.ui.UIText;
import net.valratix.core.rendering.ui.UiHotbar;
import net.valratix.core.rendering.ui.guis.ChatGUI;
import net.valratix.core.utils.Transformation;
import net.valratix.entities.Player;
import net.valratix.main.Launcher;
import net.valratix.physic.PhysicManager;
import net.valratix.world.Block;
import net.valratix.world.BlockType;
import net.valratix.world.World;

import org.joml.Vector2d;
import org.joml.Vector2f;
import org.joml.Vector2i;
import org.joml.Vector3f;
import org.joml.Vector3i;
import org.lwjgl.glfw.GLFW;

/**
 * The game Launcher starts: a generated world around the spawn, a player walking, flying and
 * editing blocks in it, and a hotbar, debug overlay and chat drawn over it.
 */
public class Testgame implements ILogic {

	/**
	 * The block a raycast stopped in, and the normal of the face it entered through.
	 */
	public record RaycastHit(Vector3i block, Vector3i faceNormal) {
	}

	private static final int SPAWN_X = 0, SPAWN_Z = 0;
	private static final float EYE_HEIGHT = 1.6f;
	private static final float MOUSE_SENSITIVITY = 0.2f;
	// Block steps of the raycast, as Player.getFocusedBlockWithFace counts them.
	private static final float REACH = 8;
	/**
	 * Matches the number keys 1 to 9, and is the modulus that wraps wheel selection.
	 */
	private static final int HOTBAR_SLOTS = 9;

	private final RenderManager renderer;
	private final WindowManager window;
	private final ModelBuilder modelBuilder = new ModelBuilder();
	private final Camera camera = new Camera();
	private final Frustum frustum = new Frustum();

	private MouseInput mouseInput;
	private Texture atlas;
	private World world;
	private PhysicManager physicManager;
	private Player player;
	private UiHotbar hotbar;
	private DebugMenuUI debugMenu;
	private GuiManager guiManager;
	private ChatGUI chat;
	private boolean chatOpen;
	// True from the first frame after the chat opened, so the T that opened it is not typed.
	private boolean chatTyping;

	public Testgame() {
		renderer = new RenderManager();
		window = Launcher.getWindow();
	}

	@Override
	public void init(MouseInput mouseInput) throws Exception {
		this.mouseInput = mouseInput;
		renderer.init();
		// Loading textures needs a current GL context, which window.init has made current before
		// this init runs.
		atlas = new Texture(modelBuilder.loadTexture("/textures/blocks.png"));
		BitmapFont font = new BitmapFont(new Texture(modelBuilder.loadTexture("/textures/font.png")), 16, 16, 8, 10);

		world = new World(modelBuilder);
		world.generateOnStart(SPAWN_X, SPAWN_Z, frustum);
		physicManager = new PhysicManager(world);
		player = new Player(SPAWN_X + 0.5f, surfaceY(world, SPAWN_X, SPAWN_Z), SPAWN_Z + 0.5f, null);
		player.setCamOffsetY(EYE_HEIGHT);
		followPlayer();

		hotbar = new UiHotbar(0, HOTBAR_SLOTS, 0, 0, modelBuilder.loadTexture("/textures/hotbar.png"), 1f);
		// Every block type except air is offered to the hotbar with its own icon.
		for(BlockType type : BlockType.values()) {
			if(!type.isAir()) hotbar.addItem(createIcon(type), type);
		}

		debugMenu = new DebugMenuUI(font, modelBuilder);
		debugMenu.addLine(Corner.TOP_LEFT, 0, () -> "FPS: " + EngineManager.getFps());
		debugMenu.addLine(Corner.TOP_LEFT, 1, () -> {
			Vector3f pos = player.getPosition();
			return String.format("XYZ: %.1f %.1f %.1f", pos.x, pos.y, pos.z);
		});
		debugMenu.addLine(Corner.TOP_LEFT, 2, () -> "Chunks: " + world.getLoadedChunkCount());
		debugMenu.addLine(Corner.TOP_LEFT, 3, () -> {
			Vector3f pos = player.getPosition();
			return "Biome: " + world.getBiomeAt((int) Math.floor(pos.x), (int) Math.floor(pos.z));
		});
		debugMenu.addLine(Corner.TOP_RIGHT, 0, () -> "Mesh threads: " + world.getCPUWorkerThreads());
		debugMenu.addLine(Corner.TOP_RIGHT, 1, () -> "Active workers: " + world.getActiveWorkerCount());

		guiManager = new GuiManager(mouseInput);
		chat = new ChatGUI(10, 100, 400, 200, font, modelBuilder);

		// These callbacks fire during the event poll at the end of each render, between frames,
		// never in the middle of an update.
		GLFW.glfwSetKeyCallback(window.getWindow(), (w, key, scancode, action, mods) -> onKey(key, action));
		GLFW.glfwSetCharCallback(window.getWindow(), (w, codepoint) -> onChar(codepoint));
	}

	/**
	 * The height just above the highest block of a column, where a player stands on it.
	 */
	public static int surfaceY(World world, int x, int z) {
		// Scans downward, so the first solid block found is the highest. A top block at y 63 gives
		// 64, and a column with no solid block gives 0.
		for(int y = World.CHUNK_SIZE_Y - 1; y >= 0; y--) {
			Block block = world.getBlockAt(x, y, z);
			if(block != null && !block.isAir()) return y + 1;
		}
		return 0;
	}

	private Model createIcon(BlockType type) {
		// The icon is a 1 by 1 quad showing the type's face 0 from the atlas.
		Model icon = modelBuilder.create2DQuadWithUV(1, 1, type.getFaceUV(0).toUVs(World.ATLAS_SIZE));
		icon.setTexture(atlas);
		return icon;
	}

	private void onKey(int key, int action) {
		// Repeat events get past this check, so holding Backspace keeps deleting while the chat is
		// open.
		if(action == GLFW.GLFW_RELEASE) return;
		// While the chat is open every key ends here, so Escape closes the chat instead of the
		// window and no game key acts.
		if(chatOpen) {
			if(key == GLFW.GLFW_KEY_ESCAPE) {
				guiManager.closeGui(chat);
				chat.getInput().setFocused(false);
				chatOpen = false;
			} else if(key == GLFW.GLFW_KEY_ENTER && chat.getInput().isFocused()) {
				chat.addChatLine(chat.getInput().getText());
				chat.getInput().setText("");
				refreshChat();
			} else if(key == GLFW.GLFW_KEY_BACKSPACE) {
				chat.getInput().removeLastChar();
				refreshChat();
			}
			return;
		}
		// Outside the chat only the first press counts, so holding F does not toggle flying on
		// every repeat.
		if(action != GLFW.GLFW_PRESS) return;
		if(key == GLFW.GLFW_KEY_ESCAPE) {
			GLFW.glfwSetWindowShouldClose(window.getWindow(), true);
		} else if(key == GLFW.GLFW_KEY_F3) {
			debugMenu.toggleOpen();
		} else if(key == GLFW.GLFW_KEY_F) {
			player.setFlying(!player.isFlying());
		} else if(key == GLFW.GLFW_KEY_T) {
			guiManager.openGui(chat);
			chatOpen = true;
		} else if(key == GLFW.GLFW_KEY_Q) {
			hotbar.removeItem(hotbar.getSelectedSlot());
		} else if(key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9) {
			// GLFW numbers keys 1 to 9 consecutively, so key 1 selects slot 0 and key 9 selects
			// slot 8.
			hotbar.setSelectedSlot(key - GLFW.GLFW_KEY_1);
		}
	}

	private void onChar(int codepoint) {
		if(!chatOpen || !chatTyping) return;
		chat.getInput().addChar((char) codepoint);
		refreshChat();
	}

	private void refreshChat() {
		chat.rebuildElements(new Vector2i(window.getWidth(), window.getHeight()));
	}

	@Override
	public void input() {
		chatTyping = chatOpen;
		Vector2f rotation = mouseInput.getDisplVec();
		// Vertical cursor movement changes pitch, the x rotation, and horizontal movement changes
		// yaw, the y rotation.
		camera.moveRotation(rotation.y * MOUSE_SENSITIVITY, rotation.x * MOUSE_SENSITIVITY, 0);

		// Clicks and scroll are taken every frame, even with the chat open, so they cannot pile up
		// and fire once it closes.
		boolean left = mouseInput.wasClicked(GLFW.GLFW_MOUSE_BUTTON_LEFT);
		boolean right = mouseInput.wasClicked(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
		boolean middle = mouseInput.wasClicked(GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
		float scroll = mouseInput.takeScroll();
		if(chatOpen) {
			// The cursor counts from the top left, the 2D coordinates from the bottom left.
			Vector2d cursor = mouseInput.getCurrentPos();
			// With a window 720 high, a cursor at y 700 becomes 20.
			if(left) guiManager.handleClick((int) cursor.x, window.getHeight() - (int) cursor.y);
			return;
		}
		if(scroll != 0) {
			// Scrolling up lowers the slot, and floorMod wraps it: one step up from slot 0 gives
			// -1, which becomes 8.
			hotbar.setSelectedSlot(Math.floorMod(hotbar.getSelectedSlot() - (int) Math.signum(scroll), HOTBAR_SLOTS));
		}
		if(!left && !right && !middle) return;
		RaycastHit hit = player.getFocusedBlockWithFace(camera.getPosition(), camera.getRotation(), REACH, world);
		if(hit == null) return;
		Vector3i block = hit.block();
		// When several buttons are clicked in one frame, left wins over right and right wins over
		// middle.
		if(left) {
			world.setBlockAt(block.x, block.y, block.z, new Block(BlockType.AIR));
		} else if(right) {
			BlockType type = hotbar.getSelectedBlockType();
			// The new block goes into the cell in front of the face that was hit.
			Vector3i target = new Vector3i(block).add(hit.faceNormal());
			if(type != null) world.setBlockAt(target.x, target.y, target.z, new Block(type));
		} else {
			BlockType type = world.getBlockAt(block.x, block.y, block.z).getType();
			hotbar.setItem(createIcon(type), type);
		}
	}

	@Override
	public void update(float interval) {
		Vector3f move = new Vector3f();
		boolean up = false, down = false;
		if(!chatOpen) {
			float yaw = camera.getRotation().y;
			if(window.isKeyPressed(GLFW.GLFW_KEY_W)) move.add(camera.getForwardDirection(yaw));
			if(window.isKeyPressed(GLFW.GLFW_KEY_S)) move.sub(camera.getForwardDirection(yaw));
			if(window.isKeyPressed(GLFW.GLFW_KEY_D)) move.add(camera.getRightDirection(yaw));
			if(window.isKeyPressed(GLFW.GLFW_KEY_A)) move.sub(camera.getRightDirection(yaw));
			up = window.isKeyPressed(GLFW.GLFW_KEY_SPACE);
			down = window.isKeyPressed(GLFW.GLFW_KEY_LEFT_SHIFT);
		}
		// Scaling the sum to the player's speed keeps diagonal walking as fast as straight
		// walking. With no key held the vector stays zero, and zero cannot be normalized.
		if(move.lengthSquared() > 0) move.normalize(player.getSpeed());
		Vector3f velocity = player.getVelocity();
		// Only the horizontal parts are replaced, so walking leaves the vertical velocity from
		// gravity and jumps intact.
		velocity.x = move.x;
		velocity.z = move.z;
		if(player.isFlying()) {
			// Flying sets the vertical speed directly, and Space wins over Shift.
			velocity.y = up ? player.getSpeed() : down ? -player.getSpeed() : 0;
		} else if(up) {
			player.jump();
		}
		player.update(physicManager, interval);
		// The camera follows after physics has moved the player, so the next render sees the new
		// position.
		followPlayer();
		guiManager.updateAll(interval);
	}

	private void followPlayer() {
		Vector3f pos = player.getPosition();
		camera.setPosition(pos.x + player.getCamOffsetX(), pos.y + player.getCamOffsetY(), pos.z + player.getCamOffsetZ());
	}

	@Override
	public void render() {
		// The frustum is refreshed from the current projection and view before visible chunks are
		// chosen; the world received this same instance at start.
		frustum.update(window.updateProjectionMatrix(), Transformation.getViewMatrix(camera));
		Vector3f pos = player.getPosition();
		List<Object> chunks = world.getVisibleChunkModels(pos.x, pos.z, EngineManager.getFps(), EngineManager.TARGET_FPS);
		// Chunk models come from the world without a texture; they all draw from the block atlas.
		for(Object chunk : chunks) chunk.getModel().setTexture(atlas);
		renderer.render3D(chunks, camera);

		// Hotbar elements are rebuilt from the window size every frame, so they follow a resize.
		// Gui elements are added after them.
		List<UIElement> elements = new ArrayList<>(hotbar.buildElements(modelBuilder, window.getWidth(), window.getHeight()));
		elements.addAll(guiManager.getAllElements());
		List<UIText> texts = new ArrayList<>(debugMenu.getElements(new Vector2i(window.getWidth(), window.getHeight())));
		texts.addAll(guiManager.getAllTextElements());
		renderer.render2D(elements, texts);
	}

	@Override
	public void cleanup() {
		renderer.cleanup();
		world.shutdown();
		// The model builder goes last and frees every model and texture still registered.
		modelBuilder.cleanup();
	}
}
