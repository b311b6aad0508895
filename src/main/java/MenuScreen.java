/*
 * Runs a game's title flow: an opening animation, then a looping menu with drifting paper
 * particles, and the page each menu entry opens. These pages are an intro story, a three-entry
 * slot list, music and volume, help, about, exit with a more-games notice, and a scrolling
 * promotion screen. getInstance hands out one shared instance, init loads the images and must run
 * before update or paint, and reset drops them again. update routes keys by mode in a fixed
 * priority (promotion, intro, sub page, opening, main menu) and advances timers. paint draws the
 * same mode and also steps the opening animation. enterSubMenu prepares the page for the type that
 * menuTypes gives the cursor position.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen implements Screen {
	/**
	 * Created lazily by getInstance and then reused; the game passed on later calls is ignored.
	 */
	private static MenuScreen instance = null;
	private GameCanvas game = null;

	private String url = "";// 推广的链接
	/**
	 * -1 before init, 0 while the opening animation plays, 99 for the main menu. 1, 3, 4 and 5 are
	 * timed steps stepped in update; state 5 returns to 99 after 8 updates.
	 */
	private byte state = -1;// 菜单逻辑状态
	private int menuIndex;// 当前主菜单项索引
	/**
	 * Maps a cursor position to an entry type. The type picks both the text frame drawn in the
	 * menu and the page enterSubMenu builds.
	 */
	private int[] menuTypes;// 各菜单项类型（普通/音乐/帮助等）
	/**
	 * Meaning depends on the page: the slot row (0 to 2), the music row (0 is the switch, 1 is the
	 * volume), or the scroll offset returned by drawScrollText on text pages.
	 */
	private int subIndex;// 子菜单当前选项索引
	private int menuCount;// 菜单总数
	/**
	 * Highest cursor position the main menu wraps to, set in init from menuCount and hasLogo.
	 */
	private int lastIndex;// 菜单最后一项索引

	private Image menuText;// 菜单文字图标
	private Animation menuAnim;// 菜单下方动画
	private Image menuBg;// 主菜单背景图片
	private Image logoBack;// Logo背景图片
	private Image logoWord;// Logo文字图片
	private Image musicIcon;// 音乐图标
	private Image musicBox;// 音量框
	private Image musicBar;
	private Image arrowIcon;
	private Image switchIcon;
	private Image musicImage;
	private Image bgImage;
	private Image emImage;
	private Image carImage;
	private Animation bannerAnim;
	private Animation posAnim;
	private int animFrame = 0;
	private Animation pageAnim;
	/**
	 * Eight rows of {x, y, animation frame}, one per particle.
	 */
	private int[][] particles = null;// 飘散的纸屑
	private Image tgImage = null;// 推广图片
	private int itemHeight;// 菜单项高度
	private int textWidth;

	/**
	 * True while a page opened from the main menu is shown instead of the menu itself.
	 */
	private boolean inSubMenu = false;// 是否处于子菜单界面
	private String[] lines = null;// 子菜单文本行数组
	private static int tick = 0;// 调用计数

	private boolean musicOn;
	private int volume;

	private boolean showingIntro = false;// 是否显示背景介绍
	private Image[] introImages;
	private int introPage;
	private int fillColor;
	/**
	 * Counts updates or frames inside a timed state and is reused by every state, so each
	 * transition sets it back to 0.
	 */
	private int stateTimer;
	/**
	 * Vertical rise of the opening image in pixels. Together with scrollX and blinkCount it is
	 * cleared whenever a select code is handled, so the opening can replay from a clean start.
	 */
	private int scrollY;
	private int scrollX;
	/**
	 * Counts the flash frames after the car stops. Values below 6 alternate white and black, and
	 * the banner shows until it reaches 10.
	 */
	private int blinkCount;
	private int carWidth;
	private int carHeight;
	/**
	 * Top of the scrolling text block in promotion and intro mode. It starts at the screen height
	 * so the text enters from the bottom.
	 */
	private int textY;// 滚动文本的y坐标
	private Image speakImage;
	/**
	 * Parallel arrays read at one shared index by startSpeak.
	 */
	static String[] urls;// 广告链接
	static String[] texts;// 广告文本
	static String[] imagePaths;// 广告图片
	private String[] textLines;// 滚动文本行
	private boolean inSpeakMode = false;// 是否处于广告显示模式
	private boolean downloadReady;
	/**
	 * Exit flow progress when promotion is off: 0 idle, 1 exit confirm shown, 2 more-games notice
	 * shown. downloadReady turns true together with step 2.
	 */
	private int downloadStep;
	/**
	 * While true, a notice covers the slot list, and the up, down and back codes are ignored until
	 * a select code clears it.
	 */
	private boolean emptySlot;
	/**
	 * Chooses whether back in promotion mode ends the game (true) or returns to the menu (false),
	 * and sets the key label.
	 */
	private boolean showExit = true;

	/**
	 * Leaves game null; only the private constructor used by getInstance stores the canvas.
	 */
	public MenuScreen() {
		this.menuTypes = new int[7];
		this.menuTypes[0] = 0;
		this.menuTypes[1] = 1;
		this.menuTypes[2] = 6;
		this.menuTypes[3] = 2;
		this.menuTypes[4] = 3;
		this.menuTypes[5] = 4;
		this.menuTypes[6] = 5;
		this.menuCount = 7;
		this.menuText = null;
		this.menuAnim = null;
		this.menuBg = null;
		this.logoBack = null;
		this.logoWord = null;
		this.musicIcon = null;
		this.musicBox = null;
		this.musicBar = null;
		this.arrowIcon = null;
		this.switchIcon = null;
		this.musicImage = null;
		this.bgImage = null;
		this.emImage = null;
		this.carImage = null;
		this.bannerAnim = null;
		this.posAnim = null;
		this.animFrame = 0;
		this.pageAnim = null;
		this.particles = null;
		this.tgImage = null;
		this.inSubMenu = false;
		this.lines = null;
		this.volume = 20;
		this.showingIntro = false;
		this.introImages = null;
		this.introPage = 0;
		this.fillColor = 0;
		this.stateTimer = 2;
		this.scrollY = 0;
		this.scrollX = 0;
		this.blinkCount = 0;
		this.carWidth = 0;
		this.carHeight = 0;
		this.speakImage = null;
		this.inSpeakMode = false;
		this.downloadReady = false;
		this.downloadStep = 0;
		this.emptySlot = false;
		this.showExit = true;
	}

	public static MenuScreen getInstance(GameCanvas game) {
		if (instance == null) {
			instance = new MenuScreen(game);
			return instance;
		}
		return instance;
	}//取得唯一实例避免重复创建

	/**
	 * Sets up the default entry order, with type 6 at position 2, and keeps the canvas that every
	 * later method draws on and reads sizes from.
	 */
	private MenuScreen(GameCanvas game) {
		this.menuTypes = new int[7];
		this.menuTypes[0] = 0;
		this.menuTypes[1] = 1;
		this.menuTypes[2] = 6;
		this.menuTypes[3] = 2;
		this.menuTypes[4] = 3;
		this.menuTypes[5] = 4;
		this.menuTypes[6] = 5;
		this.menuCount = 7;
		this.menuText = null;
		this.menuAnim = null;
		this.menuBg = null;
		this.logoBack = null;
		this.logoWord = null;
		this.musicIcon = null;
		this.musicBox = null;
		this.musicBar = null;
		this.arrowIcon = null;
		this.switchIcon = null;
		this.musicImage = null;
		this.bgImage = null;
		this.emImage = null;
		this.carImage = null;
		this.bannerAnim = null;
		this.posAnim = null;
		this.animFrame = 0;
		this.pageAnim = null;
		this.particles = null;
		this.tgImage = null;
		this.inSubMenu = false;
		this.lines = null;
		this.volume = 20;
		this.showingIntro = false;
		this.introImages = null;
		this.introPage = 0;
		this.fillColor = 0;
		this.stateTimer = 2;
		this.scrollY = 0;
		this.scrollX = 0;
		this.blinkCount = 0;
		this.carWidth = 0;
		this.carHeight = 0;
		this.speakImage = null;
		this.inSpeakMode = false;
		this.downloadReady = false;
		this.downloadStep = 0;
		this.emptySlot = false;
		this.showExit = true;
		this.game = game;
	}

	/**
	 * Returns to state -1 with the cursor at the top and drops the screen's images. The panel and
	 * speak images on Engine are nulled as well, so the next init loads them again instead of
	 * reusing them.
	 */
	public void reset() {
		this.subIndex = 0;
		this.menuIndex = 0;
		this.state = -1;
		this.lines = null;
		this.tgImage = null;
		this.menuText = null;
		this.menuAnim = null;
		if (this.menuTypes[this.menuIndex] != 5) {
			this.inSubMenu = false;
		}
		this.menuBg = null;
		this.logoBack = null;
		this.logoWord = null;
		this.pageAnim = null;
		this.introImages = null;
		this.musicImage = null;
		this.switchIcon = null;
		this.musicBox = null;
		this.musicBar = null;
		this.arrowIcon = null;
		this.bgImage = null;
		this.emImage = null;
		this.carImage = null;
		this.bannerAnim = null;
		this.posAnim = null;
		this.musicIcon = null;
		Engine.panelImage = null;
		Engine.speakImage = null;
		Engine.speakImage2 = null;
		this.particles = null;
	}

	/**
	 * Loads every image and animation the menu and its pages draw, and places the particles near
	 * the bottom edge. It ends in state 0 with stateTimer 0, so the opening animation starts on
	 * the next paint.
	 */
	public void init() {
		this.introImages = new Image[2];// 用于存放介绍图片（两页）

		this.inSpeakMode = false;// 是否展示厂商广告
		this.state = 0;// 进入开场动画
		this.menuIndex = 0;// 光标位置
		this.pageAnim = new Animation("/menu/page.ani");// 纸屑动画
		// Each particle starts at a random x and a y a little above the bottom edge, with a random
		// starting frame.
		this.particles = new int[8][3];
		for (int index = 0; index < 8; ++index) {// 第i个粒子所有坐标及对应帧号
			this.particles[index][0] = ArrayParser
					.randomInt(this.game.screenWidth);// 随机x坐标
			this.particles[index][1] = this.game.screenHeight
					- ArrayParser.randomInt(50);// 初始y坐标
			this.particles[index][2] = ArrayParser.randomInt(4);// 随机化纸屑初始帧号
		}
		this.bgImage = ArrayParser.loadImage(this.bgImage, "/UIbg.png");
		this.emImage = ArrayParser.loadImage(this.emImage, "/menu/em.png");
		this.carImage = ArrayParser.loadImage(this.carImage, "/menu/cgtou.png");
		this.carWidth = this.carImage.getWidth();
		this.carHeight = this.carImage.getHeight();
		this.bannerAnim = new Animation("/menu/baidao.ani");
		this.posAnim = new Animation("/menu/posuei.ani");
		this.musicImage = ArrayParser.loadImage(this.musicImage, "/music.png");
		this.arrowIcon = ArrayParser
				.loadImage(this.arrowIcon, "/menu/jiantou.png");
		this.musicIcon = ArrayParser.loadImage(this.musicIcon, "/menu/music.png");
		this.switchIcon = ArrayParser.loadImage(this.switchIcon,
				"/menu/kaiguan.png");
		this.musicBox = ArrayParser.loadImage(this.musicBox,
				"/menu/musickuang.png");
		this.musicBar = ArrayParser.loadImage(this.musicBar,
				"/menu/musictiao.png");
		// These shared images are loaded only when absent, so one left by an earlier screen is
		// reused.
		if (Engine.panelImage == null) {
			Engine.panelImage = ArrayParser.loadImage(Engine.panelImage,
					"/ui/bg2.png");
		}
		if (Engine.speakImage2 == null) {
			Engine.speakImage2 = ArrayParser.loadImage(Engine.speakImage2,
					"/Speak2.png");
		}
		if (Engine.speakImage == null) {
			Engine.speakImage = ArrayParser.loadImage(Engine.speakImage,
					"/Speak.png");
		}
		// The exit prompt draws the logo images with or without the more-games entry.
		this.logoBack = ArrayParser.loadImage(this.logoBack, "/logo/back.png");
		this.logoWord = ArrayParser.loadImage(this.logoWord,
				"/logo/bkword.png");
		// With hasLogo the more-games type 6 sits at position 2 and lastIndex becomes 6 after the
		// decrement below. Without it the types run 0 to 6 in order and lastIndex becomes 5, so
		// position 6, type 6, is never reached by the cursor.
		if (GameCanvas.hasLogo) {
			this.lastIndex = this.menuCount;
			this.menuTypes = new int[7];
			this.menuTypes[0] = 0;
			this.menuTypes[1] = 1;
			this.menuTypes[2] = 6;
			this.menuTypes[3] = 2;
			this.menuTypes[4] = 3;
			this.menuTypes[5] = 4;
			this.menuTypes[6] = 5;
		} else {
			this.lastIndex = this.menuCount - 1;
			this.menuTypes = new int[7];
			this.menuTypes[0] = 0;
			this.menuTypes[1] = 1;
			this.menuTypes[2] = 2;
			this.menuTypes[3] = 3;
			this.menuTypes[4] = 4;
			this.menuTypes[5] = 5;
			this.menuTypes[6] = 6;
		}
		this.lastIndex -= 1;
		this.menuText = ArrayParser.loadImage(this.menuText, "/menu/menutext.png");
		this.menuAnim = new Animation("/menu/menudi.ani");
		// menutext.png holds one strip per entry type stacked vertically. For example, a 140 pixel
		// tall image gives 20 pixel items for the seven types.
		this.itemHeight = this.menuText.getHeight() / this.menuCount;
		this.textWidth = this.menuText.getWidth();
		if (GameCanvas.showTg) {
			this.tgImage = ArrayParser.loadImage(this.tgImage, "/tg.png");
		}
		this.menuBg = ArrayParser.loadImage(this.menuBg, "/menu/menubg.png");
		// Screen size is read again from the canvas here, after the particles above were placed
		// using the earlier values.
		this.game.screenWidth = this.game.getWidth();
		this.game.screenHeight = this.game.getHeight();
		this.stateTimer = 0;
	}

	public void onPointer(int x, int y) {
	}

	/**
	 * Keys are handled only when keyState is nonzero, and only the first matching mode sees them.
	 * The timed part that follows runs every call.
	 */
	public void update() {
		++tick;
		if (GameCanvas.keyState != 0) {
			if (this.inSpeakMode) {
				this.handleSpeakKeys();
			} else if (this.showingIntro) {
				// Only code 64 acts on the intro page; it sets choice to 0, leaves the intro and
				// resets the screen.
				switch (GameCanvas.keyState) {
				case 64: {
					GameCanvas.choice = 0;
					this.showingIntro = false;
					this.reset();
				}
				default: {
					break;
				}
				}
			} else if (this.inSubMenu) {
				// menuIndex 1 holds type 1 in both orders, so this branch covers every page except
				// the slot list and the help and about text. Those three go to the else branch
				// below.
				if (this.menuIndex != 1
						&& this.menuTypes[this.menuIndex] != 3
						&& this.menuTypes[this.menuIndex] != 4) {
					// Music page: up and down move between the two rows without bounds here. The
					// wrap to 0 and 1 and the volume clamp happen at the end of update.
					if (this.menuTypes[this.menuIndex] == 2) {
						switch (GameCanvas.keyState) {
						case 1:
						case 512: {
							--this.subIndex;
							break;
						}
						case 2:
						case 32768: {
							++this.subIndex;
							break;
						}
						// On row 0 the left and right codes both flip the switch, and on row 1
						// they change the volume by 20. The sound then restarts as track 3 or
						// stops with -1, according to the switch.
						case 4:
						case 2048: {
							if (this.subIndex == 0) {
								if (this.musicOn) {
									this.musicOn = false;
								} else {
									this.musicOn = true;
								}
							} else {
								this.volume -= 20;
							}
							VolumeDisplay.show(this.volume);
							if (this.musicOn) {
								Engine.soundPlayer.play((byte) 3, -1);
							} else {
								Engine.soundPlayer.play((byte) -1, -1);
							}
							break;
						}
						case 8:
						case 8192: {
							if (this.subIndex == 0) {
								if (this.musicOn) {
									this.musicOn = false;
								} else {
									this.musicOn = true;
								}
							} else {
								this.volume += 20;
							}
							VolumeDisplay.show(this.volume);
							if (this.musicOn) {
								Engine.soundPlayer.play((byte) 3, -1);
							} else {
								Engine.soundPlayer.play((byte) -1, -1);
							}
							break;
						}
						// There is no break after this case, so the select codes also fall into
						// the back case and close the music page.
						case 16:
						case 32:
						case 4096: {
							this.scrollY = 0;
							this.scrollX = 0;
							this.blinkCount = 0;
							VolumeDisplay.show(this.volume);
							if (this.musicOn) {
								Engine.soundPlayer.play((byte) 3, -1);
							} else {
								Engine.soundPlayer.play((byte) -1, -1);
							}
						}
						case 64: {
							this.inSubMenu = false;
							this.lines = null;
							break;
						}
						}
					} else if (this.menuTypes[this.menuIndex] == 5) {
						switch (GameCanvas.keyState) {
						case 16:
						case 32:
						case 4096: {
							// On the confirm step a select code cancels and returns to the menu.
							// Once the more-games notice is up, it opens downloadUrl through the
							// MIDlet; failures of either call are swallowed and the page stays
							// open.
							if (!this.downloadReady) {
								this.inSubMenu = false;
								this.downloadStep = 0;
							} else {
								try {
									this.game.prepareDownload();
								} catch (Exception e) {
								}
								try {
									this.game.midlet
											.platformRequest(GameCanvas.downloadUrl);
								} catch (ConnectionNotFoundException ex) {
								}
							}
							break;
						}
						// The back codes advance this flow. At step 1 they call enterSubMenu,
						// which sets downloadReady and step 2 and shows the more-games page. At
						// step 2 they end through exitGame.
						case 64: {
							if (this.downloadStep == 2) {
								this.game.exitGame();
							}
							if ((this.downloadReady && this.downloadStep == 0)
									|| this.downloadStep == 1) {
								this.enterSubMenu();
								break;
							}
							break;
						}
						}
					}
					this.game.refresh();
				} else {
					// Shared by the slot list and the text pages. Wrapping to 0 to 2 applies only
					// to the slot list, and on text pages subIndex is passed to drawScrollText,
					// which returns the adjusted value during paint.
					switch (GameCanvas.keyState) {
					case 1:
					case 4:
					case 512:
					case 2048: {
						if (!this.emptySlot) {
							--this.subIndex;
							if (this.menuIndex == 1 && this.subIndex < 0) {
								this.subIndex = 2;
							}
							this.game.refresh();
							break;
						}
						break;
					}
					case 2:
					case 8:
					case 8192:
					case 32768: {
						if (!this.emptySlot) {
							++this.subIndex;
							if (this.menuIndex == 1 && this.subIndex > 2) {
								this.subIndex = 0;
							}
							this.game.refresh();
							break;
						}
						break;
					}
					case 16:
					case 32:
					case 4096: {
						this.scrollY = 0;
						this.scrollX = 0;
						this.blinkCount = 0;
						if (this.menuIndex == 1) {
							// A slot whose label ends in "空" only toggles the notice. Any other
							// slot publishes choice 0 and its index through the GameCanvas
							// statics.
							if (this.lines[this.subIndex].endsWith("空")) {
								this.emptySlot = !this.emptySlot;
								this.game.refresh();
								break;
							}
							GameCanvas.choice = 0;
							GameCanvas.choiceIndex = this.subIndex;
						}
						this.game.refresh();
						break;
					}
					case 64: {
						if (!this.emptySlot) {
							this.inSubMenu = false;
							this.lines = null;
							this.subIndex = 0;
							this.game.refresh();
							break;
						}
						break;
					}
					default: {
						this.game.refresh();
						break;
					}
					}
				}
			} else if (this.state != 99) {
				switch (GameCanvas.keyState) {
				case 16:
				case 32:
				case 4096: {
					this.state = 99;
					this.scrollY = 0;
					this.scrollX = 0;
					this.blinkCount = 0;
					this.stateTimer = 0;
					break;
				}
				}
				this.game.refresh();
			} else {
				switch (GameCanvas.keyState) {
				case 1:
				case 4:
				case 512:
				case 2048: {
					--this.menuIndex;
					// The cursor wraps both ways between 0 and lastIndex. For example, up from 0
					// goes to 6 with hasLogo and to 5 without it.
					if (this.menuIndex < 0) {
						this.menuIndex = this.lastIndex;
					}
					break;
				}
				case 2:
				case 8:
				case 8192:
				case 32768: {
					++this.menuIndex;
					if (this.menuIndex > this.lastIndex) {
						this.menuIndex = 0;
					}
					break;
				}
				case 16:
				case 32:
				case 4096: {
					this.scrollY = 0;
					this.scrollX = 0;
					this.blinkCount = 0;
					this.enterSubMenu();
					// The more-games entry (type 6) only asks for its URL and has no page.
					this.inSubMenu = this.menuTypes[this.menuIndex] != 6;
					break;
				}
				case 64: {
					if (GameCanvas.showTg) {
						this.startSpeak();
						// Promotion opened with the back codes returns to the menu on back and
						// labels that key "返回". Opened from the exit entry, showExit stays true,
						// so back ends through exitGame and reads "退出".
						this.showExit = false;
					}
					break;
				}
				}
				this.game.refresh();
			}
		}
		// In promotion and intro mode only the text scrolls, and the menu timers and particles are
		// frozen.
		if (this.inSpeakMode) {
			this.scrollText();
			return;
		}
		if (this.showingIntro) {
			this.scrollText();
			if (this.introPage != 1) {
				++this.stateTimer;
				// The intro shows its first image for about 100 updates, then switches to the
				// second and stays there.
				if (this.stateTimer > 100) {
					this.introPage = 1;
				}
			}
			return;
		} else if (this.state == 5) {
			++this.stateTimer;
			if (this.stateTimer == 8) {
				this.stateTimer = 0;
				this.state = 99;
			}
		} else if (this.state == 1) {
			// State 1 fills with fillColor, which turns white on the fourth update; on the sixth
			// update it moves on to state 2.
			++this.stateTimer;
			if (this.stateTimer == 4) {
				this.fillColor = 16777215;
			} else if (this.stateTimer == 6) {
				this.state = 2;
				this.stateTimer = 0;
			}
		} else if (this.state == 4) {
			// State 4 steps every other frame until stateTimer reaches the last frame index of
			// menuAnim's first sequence, then turns into state 5.
			if (this.game.frameCount % 2 == 0) {
				++this.stateTimer;
			}
			if (this.stateTimer == Animation.getFrameCount(this.menuAnim, 0) - 1) {
				this.stateTimer = 0;
				this.state = 5;
			}
		} else if (this.state == 3) {
			++this.stateTimer;
			if (this.stateTimer == 30) {
				this.stateTimer = 0;
				this.state = 4;
			}
		}
		// Particles move only in states 3, 4 and 99, so the opening animation leaves them at their
		// spawn points.
		if (this.state == 3 || this.state == 4 || this.state == 99) {
			for (int i = 0; i < 8; ++i) {
				this.particles[i][0] -= -4 + ArrayParser.randomInt(10);
				this.particles[i][1] -= ArrayParser.randomInt(5);
				// Particles that leave the left edge or the top of the screen respawn at a random
				// x near the bottom.
				if (this.particles[i][0] < 0
						|| this.particles[i][1] < 0) {
					this.particles[i][0] = ArrayParser
							.randomInt(this.game.screenWidth);
					this.particles[i][1] = this.game.screenHeight
							- ArrayParser.randomInt(10);
				}
				// Each particle's frame advances once every third frame and cycles through 0 to 3.
				if (this.game.frameCount % 3 == 1) {
					++this.particles[i][2];
				}
				if (this.particles[i][2] == 4) {
					this.particles[i][2] = 0;
				}
			}
		}
		// Wraps the music row between 0 and 1 and clamps volume to 0 to 100. A volume step past
		// either end is undone here after VolumeDisplay has already been given the raw value.
		if (this.inSubMenu && this.menuTypes[this.menuIndex] == 2) {
			if (this.subIndex < 0) {
				this.subIndex = 1;
			} else if (this.subIndex > 1) {
				this.subIndex = 0;
			}
			if (this.volume < 0) {
				this.volume = 0;
			} else if (this.volume > 100) {
				this.volume = 100;
			}
		}
	}

	/**
	 * Draws whichever mode update is in. In state 0 it also advances scrollY, scrollX, blinkCount
	 * and animFrame and moves to state 99, so the opening plays at the paint rate.
	 */
	public void paint(final Graphics g) {
		if (this.inSpeakMode) {
			final int color = g.getColor();
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, this.game.getWidth(),
					this.game.getHeight());
			g.setColor(255, 255, 255);
			final int ly = GameCanvas.font.getHeight();
			for (int i = 0; i < this.textLines.length; ++i) {
				g.drawString(this.textLines[i], 5, this.textY + i * (ly + 3), 0);
			}
			g.setColor(0, 0, 0);
			// The text is drawn first, then a 60 pixel black band covers its top and the promotion
			// image is drawn over it. This is the same 60 that scrollText uses to wrap.
			g.fillRect(0, 0, this.game.screenWidth, 60);
			if (this.speakImage != null) {
				g.drawImage(this.speakImage, (this.game.screenWidth - this.speakImage.getWidth()) / 2, 0, 0);
			}
			g.fillRect(0, this.game.screenHeight - ly, this.game
					.getWidth(), ly);
			g.setColor(255, 255, 255);
			g.drawString("去看看", 0, this.game.screenHeight - ly, 0);
			String s = "返回";
			if (this.showExit) {
				s = "退出";
			}
			g.drawString(s, this.game.screenWidth
					- GameCanvas.font.stringWidth(s), this.game.screenHeight
					- ly, 0);
			g.setColor(color);
			return;
		}
		// The top band is as tall as the current intro image, so the scrolling text shows only
		// below it.
		if (this.showingIntro) {
			final int color = g.getColor();
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, this.game.getWidth(),
					this.game.getHeight());
			g.setColor(255, 255, 255);
			final int ly = GameCanvas.font.getHeight();
			for (int i = 0; i < this.textLines.length; ++i) {
				g.drawString(this.textLines[i], 5, this.textY + i * (ly + 3), 0);
			}
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, this.game.getWidth(),
					this.introImages[this.introPage].getHeight());
			if (this.introImages[this.introPage] != null) {
				g.drawImage(this.introImages[this.introPage],
						(this.game.screenWidth - this.introImages[this.introPage]
								.getWidth()) / 2, 0, 0);
			}
			g.fillRect(0, this.game.screenHeight - ly, this.game
					.getWidth(), ly);
			g.setColor(255, 255, 255);
			g.drawString("跳过",
					this.game.screenWidth
							- GameCanvas.font.stringWidth("跳过"),
					this.game.screenHeight - ly, 0);
			g.setColor(color);
			return;
		}
		// Main menu states draw here and return. Any other state paints nothing.
		if (!this.inSubMenu) {
			switch (this.state) {
			case 0: {
				g.setColor(0);
				g.fillRect(0, 0, this.game.screenWidth,
						this.game.screenHeight);
				if (this.emImage != null) {
					g.drawImage(this.emImage, 0, this.game.screenHeight
							- this.scrollY, 0);
				}
				if (this.carImage != null) {
					// The car starts fully left of the screen and moves right by scrollX.
					g.drawImage(this.carImage, 0 - this.carWidth
							+ this.scrollX, this.game.screenHeight - this.carHeight, 0);
				}
				// The flash and banner appear once scrollX reaches its end value, which puts the
				// car's left edge at (screenWidth - carWidth) / 2. For example, width 240 and
				// carWidth 100 give an end value of 170 and x 70.
				if (this.scrollX == (this.game.screenWidth - this.carWidth)
						/ 2 + this.carWidth && this.blinkCount < 10) {
					if (this.blinkCount < 6) {
						if (this.blinkCount % 2 == 0) {
							g.setColor(16777215);
							g.fillRect(0, 0, this.game.screenWidth,
									this.game.screenHeight);
						} else {
							g.setColor(0);
							g.fillRect(0, 0, this.game.screenWidth,
									this.game.screenHeight);
						}
					}
					Animation.draw(this.bannerAnim, g,
							this.game.screenWidth / 2 - 1,
							this.game.screenHeight - 5, 0, 0, false);
				}
				// Step one: the em image rises 8 pixels per paint until scrollY reaches
				// screenHeight + 20, and that last value is then pinned.
				if (this.scrollY < this.game.screenHeight + 20) {
					this.scrollY += 8;
					break;
				}
				this.scrollY = this.game.screenHeight + 20;
				// Step two: the car moves 60 pixels per paint and is clamped to the end value.
				// With the example above it goes 60, 120, then 170.
				if (this.scrollX < (this.game.screenWidth - this.carWidth)
						/ 2 + this.carWidth) {
					this.scrollX += 60;
					if (this.scrollX > (this.game.screenWidth - this.carWidth)
							/ 2 + this.carWidth) {
						this.scrollX = (this.game.screenWidth - this.carWidth)
								/ 2 + this.carWidth;
					}
					break;
				}
				this.scrollX = (this.game.screenWidth - this.carWidth) / 2
						+ this.carWidth;
				// Step three: blinkCount counts to 10 while the flash above draws. Only after that
				// are the background and the posAnim grid drawn.
				if (this.blinkCount < 10) {
					++this.blinkCount;
					break;
				}
				g.drawImage(this.menuBg, 0, 0, 0);
				// A 4 by 4 grid of posAnim, 60 pixels apart across and 80 down, all on the same
				// frame.
				for (int i = 0; i < 4; ++i) {
					for (int j = 0; j < 4; ++j) {
						Animation.draw(this.posAnim, g, 30 + i * 60, 80 + j
								* 80, 0, this.animFrame, false);
					}
				}
				// animFrame advances every fifth frame. After posAnim's last frame the opening
				// ends in state 99.
				if (this.animFrame < Animation.getFrameCount(this.posAnim, 0) - 1) {
					if (this.game.frameCount % 5 == 0) {
						++this.animFrame;
					}
					break;
				}
				this.state = 99;
				break;
			}
			case 99: {
				g.drawImage(this.menuBg, 0, 0, 0);
				Animation.draw(this.menuAnim, g, this.game.screenWidth / 2,
						this.game.screenHeight - 20, 1,
						this.game.frameCount / 3 % 4, false);
				// Shows only the current entry's label, the strip matching its type, 30 pixels
				// above the bottom.
				ArrayParser.drawFrame(g, this.menuText,
						(this.game.screenWidth - this.textWidth) / 2,
						this.game.screenHeight - 30, this.textWidth,
						this.itemHeight, this.menuTypes[this.menuIndex]);
				if (GameCanvas.showTg) {
					g.drawImage(this.tgImage, this.game.screenWidth
							- this.tgImage.getWidth(), this.game.screenHeight
							- this.tgImage.getHeight(), 0);
				}
				for (int i = 0; i < 8; ++i) {
					Animation.draw(this.pageAnim, g, this.particles[i][0],
							this.particles[i][1], 0, this.particles[i][2],
							false);
				}
				break;
			}
			case 5: {
				g.setColor(16777215);
				g.fillRect(0, 0, this.game.screenWidth,
						this.game.screenHeight);
				break;
			}
			case 1: {
				g.setColor(this.fillColor);
				g.fillRect(0, 0, this.game.screenWidth,
						this.game.screenHeight);
				break;
			}
			}
			return;
		}
		// Page panels below are sized from screenWidth and screenHeight; the clip is set to the
		// full screen first.
		g.drawImage(this.bgImage, 0, 0, 0);
		g.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
		switch (this.menuTypes[this.menuIndex]) {
		case 1: {
			// Panel sizes are scaled from a 240 by 320 layout. For example, a 176 pixel wide
			// screen gets 180 * 176 / 240 = 132 pixels, placed 22 pixels from the left.
			Drawer.fillPanel(g, (this.game.screenWidth - 180
					* this.game.screenWidth / 240) / 2,
					(this.game.screenHeight - 240
							* this.game.screenHeight / 320) / 2,
					180 * this.game.screenWidth / 240, 240
							* this.game.screenHeight / 320);
			g.setColor(16777215);
			g.fillRect((this.game.screenWidth - 170 * this.game.screenWidth / 240)
					/ 2, (this.game.screenHeight - 230
					* this.game.screenHeight / 320) / 2,
					170 * this.game.screenWidth / 240,
					230 * this.game.screenHeight / 320);
			ArrayParser.drawLines(this.game, this.lines, g, this.subIndex,
					10, 10, this.game.screenWidth - 20,
					this.game.screenHeight - 20, true);
			Engine.drawHud(g, 2);
			// Overlay shown while emptySlot is set, a band one font height plus 10 tall across the
			// middle.
			if (this.emptySlot) {
				Drawer.fillPanel(g, 0,
						(this.game.screenHeight - (GameCanvas.fontHeight
								+ 10)) / 2, this.game.screenWidth,
						GameCanvas.fontHeight + 10);
				g.setColor(0);
				g.drawString("存档无",
						(this.game.screenWidth - GameCanvas.font
								.stringWidth("存档无")) / 2,
						(this.game.screenHeight - GameCanvas.fontHeight) / 2,
						0);
			}
			break;
		}
		// Fixed 120 by 80 panel. The mirrored hero image marks the selected row at +10 (switch) or
		// +55 (volume) and shifts by one pixel every five frames.
		case 2: {
			Drawer.fillPanel(g,
					(this.game.screenWidth - 120) / 2,
					(this.game.screenHeight - 80) / 2, 120, 80);
			g.setColor(0);
			g.fillRect((this.game.screenWidth - 110) / 2,
					(this.game.screenHeight - 70) / 2, 110, 70);
			if (this.subIndex == 1) {
				ArrayParser.drawRegion(g, Engine.heroImage, 0, 0,
						Engine.heroImage.getWidth(), Engine.heroImage
								.getHeight(), Sprite.TRANS_MIRROR, (this.game.screenWidth - 120)
								/ 2 + 5 - this.game.frameCount / 5 % 2,
						(this.game.screenHeight - 80) / 2 + 55, 0);
			} else {
				ArrayParser.drawRegion(g, Engine.heroImage, 0, 0,
						Engine.heroImage.getWidth(), Engine.heroImage
								.getHeight(), Sprite.TRANS_MIRROR, (this.game.screenWidth - 120)
								/ 2 + 5 - this.game.frameCount / 5 % 2,
						(this.game.screenHeight - 80) / 2 + 10, 0);
			}
			g.setColor(0);
			ArrayParser.drawFrame(g, this.musicIcon,
					(this.game.screenWidth - 120) / 2 + 30,
					(this.game.screenHeight - 80) / 2 + 10, 26, 13, 0);
			ArrayParser.drawRegion(g, this.arrowIcon, 0, 0, 9, 13, Sprite.TRANS_MIRROR,
					(this.game.screenWidth - 120) / 2 + 60,
					(this.game.screenHeight - 80) / 2 + 10, 0);
			g.drawImage(this.arrowIcon,
					(this.game.screenWidth - 120) / 2 + 105,
					(this.game.screenHeight - 80) / 2 + 10, 0);
			ArrayParser.drawFrame(g, this.switchIcon,
					(this.game.screenWidth - 120) / 2 + 80,
					(this.game.screenHeight - 80) / 2 + 10, 13, 13,
					this.musicOn ? 0 : 1);
			if (this.musicBox != null) {
				for (int i = 0; i < 5; ++i) {
					ArrayParser.drawFrame(g, this.musicBox,
							(this.game.screenWidth - 120) / 2 + 60 + i * 11,
							(this.game.screenHeight - 80) / 2 + 35, 9, 32, i);
				}
			}
			// One bar per 20 volume, so 0 to 5 bars fill the five box frames. For example, volume
			// 60 draws 3.
			final int bars = this.volume / 20;
			if (this.musicBar != null) {
				for (int i = 0; i < bars; ++i) {
					ArrayParser.drawFrame(g, this.musicBar,
							(this.game.screenWidth - 120) / 2 + 62 + i * 11,
							(this.game.screenHeight - 80) / 2 + 37, 5, 28, i);
				}
			}
			ArrayParser.drawFrame(g, this.musicIcon,
					(this.game.screenWidth - 120) / 2 + 30,
					(this.game.screenHeight - 80) / 2 + 55, 26, 13, 1);
			Engine.drawHud(g, 0);
			break;
		}
		case 3: {
			g.setColor(16777215);
			// The scroll offset comes back from drawScrollText and is stored, so the value update
			// changed is adjusted here.
			this.subIndex = ArrayParser.drawScrollText(this.game, g, this.lines,
					this.subIndex, 10, 10, this.game.screenWidth - 40,
					this.game.screenHeight - 40, false);
			Engine.drawHud(g, 1);
			break;
		}
		case 4: {
			g.setColor(16777215);
			this.subIndex = ArrayParser.drawScrollText(this.game, g, this.lines,
					this.subIndex, 10, 10, this.game.screenWidth - 40,
					this.game.screenHeight - 40, false);
			Engine.drawHud(g, 1);
			break;
		}
		// logoWord holds four frames stacked vertically, each a quarter of its height. Frames 0
		// and 1 go in the bottom corners of the confirm view, and frames 2 and 3 in the more-games
		// view.
		case 5: {
			g.drawImage(this.logoBack, 0, 0, 0);
			if (!this.downloadReady) {
				Drawer.drawText(g, "确认退出",
						(this.game.screenWidth - GameCanvas.font
								.stringWidth("确认退出")) / 2,
						(this.game.screenHeight - 20) / 2, 0, 0, 16777215);
				ArrayParser.drawFrame(g, this.logoWord, 0,
						this.game.screenHeight - this.logoWord.getHeight()
								/ 4, this.logoWord.getWidth(),
						this.logoWord.getHeight() / 4, 1);
				ArrayParser.drawFrame(
						g,
						this.logoWord,
						this.game.screenWidth - this.logoWord.getWidth(),
						this.game.screenHeight
								- this.logoWord.getHeight() / 4,
						this.logoWord.getWidth(),
						this.logoWord.getHeight() / 4, 0);
				break;
			}
			// Shown once downloadReady is set; select then opens downloadUrl and back ends the
			// game.
			Drawer.drawText(g, "更多精彩游戏", (this.game.screenWidth - GameCanvas.font.stringWidth("更多精彩游戏")) / 2,
					(this.game.screenHeight - 60) / 2, 0, 0,
					16777215);
			Drawer.drawText(g, "尽在游戏频道", (this.game.screenWidth - GameCanvas.font.stringWidth("尽在游戏频道")) / 2,
					(this.game.screenHeight - 60) / 2 + 20, 0, 0,
					16777215);
            Drawer.drawText(g, "wap.games.example\n", (this.game.screenWidth-GameCanvas.font.stringWidth("wap.games.example\n"))/2, (this.game.screenHeight-60)/2+40, 0, 0, 16777215);
			ArrayParser.drawFrame(g, this.logoWord, 0,
					this.game.screenHeight - this.logoWord.getHeight() / 4,
					this.logoWord.getWidth(), this.logoWord.getHeight() / 4,
					2);
			ArrayParser.drawFrame(
					g,
					this.logoWord,
					this.game.screenWidth - this.logoWord.getWidth(),
					this.game.screenHeight
							- this.logoWord.getHeight() / 4,
					this.logoWord.getWidth(),
					this.logoWord.getHeight() / 4,
					3);
			break;
		}
		}
	}

	/**
	 * urls, texts and imagePaths are read at the same random index. They must have equal length
	 * and stay aligned.
	 */
	private void startSpeak() {
		// Picks one entry at random and keeps its URL for the select key in handleSpeakKeys. Text
		// is wrapped to the screen width minus 20.
		final int index = ArrayParser.randomInt(imagePaths.length);
		this.textY = this.game.getHeight();
		this.speakImage = ArrayParser
				.loadImage(this.speakImage, imagePaths[index]);
		this.url = urls[index];
		this.textLines = ArrayParser.wrapText(texts[index],
				this.game.getWidth() - 20);
		this.inSpeakMode = true;
	}

	/**
	 * Moves the text up one pixel per call. Once the block is wholly above the 60 pixel band it
	 * restarts at the bottom; for example 10 lines at 16 pixels wrap when textY drops below -100.
	 */
	private void scrollText() {
		--this.textY;
		final int ly = GameCanvas.font.getHeight();
		if (this.textY < 60 - this.textLines.length * ly) {
			this.textY = this.game.getHeight();
		}
	}

	/**
	 * Select opens the kept URL and stays in promotion mode. Back either ends the game or restores
	 * the menu and resets showExit, depending on how promotion was entered.
	 */
	private void handleSpeakKeys() {
		switch (GameCanvas.keyState) {
		case 16:
		case 32:
		case 4096: {
			try {
				this.game.prepareDownload();
			} catch (Exception e) {
			}
			try {
				this.game.midlet.platformRequest(this.url);
			} catch (ConnectionNotFoundException ex) {
			}
			break;
		}
		case 64: {
			if (this.showExit) {
				this.game.exitGame();
			} else {
				this.speakImage = null;
				this.inSubMenu = false;
				this.inSpeakMode = false;
				this.showExit = true;
				this.game.refresh();
			}
			break;
		}
		}
	}

	/**
	 * Called on selection from the main menu and again by back on the exit page. It only prepares
	 * data; inSubMenu is set by the caller, and the intro, promotion and more-games types use
	 * their own flags instead.
	 */
	private void enterSubMenu() {
		switch (this.menuTypes[this.menuIndex]) {
		case 0: {
			this.textY = this.game.getHeight();
			this.introImages[0] = ArrayParser.loadImage(this.introImages[0],
					"/menu/start1.png");
			this.introImages[1] = ArrayParser.loadImage(this.introImages[1],
					"/menu/start2.png");
			// The first character of the resource is skipped before wrapping, so readText must
			// return at least one character here.
			final String s = this.game.readText("/intro");
			this.textLines = ArrayParser.wrapText(
					s.substring(1, s.length()),
					this.game.getWidth() - 10);
			this.showingIntro = true;
			break;
		}
		case 1: {
			// The list always has three rows, matching the 0 to 2 wrap in update.
			this.lines = new String[3];
			this.lines[0] = this.game.menuLabels[0];
			this.lines[1] = this.game.menuLabels[1];
			this.lines[2] = this.game.menuLabels[2];
			break;
		}
		case 2: {
			// The switch starts from the engine's current music setting each time the page opens.
			this.musicOn = Engine.musicEnabled;
			break;
		}
		case 3: {
			final String s2 = this.game.readText("/help");
			this.lines = ArrayParser.wrapText(
					s2.substring(1, s2.length()), this.game.screenWidth - 40);
			break;
		}
		case 4: {
			this.lines = ArrayParser.wrapText(this.game.aboutText,
					this.game.screenWidth - 40);
			break;
		}
		case 5: {
			// Without promotion each call moves the exit flow one step: 0 to 1 shows the confirm,
			// 1 to 2 shows the more-games notice, and with downloadReady set the game ends. With
			// promotion the ad screen opens instead, with showExit still true.
			if (!GameCanvas.showTg) {
				if (this.downloadReady) {
					this.game.exitGame();
					break;
				}
				if (this.downloadStep == 1) {
					this.downloadReady = true;
					this.downloadStep = 2;
					break;
				}
				if (this.downloadStep == 0) {
					this.downloadStep = 1;
					break;
				}
				break;
			} else {
				this.startSpeak();
				break;
			}
		}
		// Requests downloadUrl at once; update then keeps inSubMenu false, so the menu stays on
		// screen.
		case 6: {
			try {
				this.game.prepareDownload();
			} catch (Exception e) {
			}
			try {
				this.game.midlet
						.platformRequest(GameCanvas.downloadUrl);
			} catch (ConnectionNotFoundException ex) {
			}
			break;
		}
		}
	}
}
