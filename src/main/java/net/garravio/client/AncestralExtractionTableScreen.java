package net.garravio.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.garravio.abblocks.AncestralExtractionTableMenu;

/**
 * Screen for the extraction table menu; draws the background and a progress arrow cut from one
 * shared texture atlas.
 */
public class AncestralExtractionTableScreen extends AbstractContainerScreen<AncestralExtractionTableMenu> {

	private static final ResourceLocation TEXTURE = new ResourceLocation("ancestralenchants", "textures/gui/ancestral_extraction_table.png");

	// Define custom arrow location in the GUI texture (match the atlas)
	private static final int ARROW_U = 0;    // Arrow start X in texture
	/**
	 * Arrow strip sits directly below the 166-pixel-tall main panel, so the atlas height passed to
	 * blits is 182 (166 + 16).
	 */
	private static final int ARROW_V = 166;     // Arrow start Y in texture

	public AncestralExtractionTableScreen(AncestralExtractionTableMenu menu, Inventory playerInv, Component title) {
		super(menu, playerInv, title);
		// Panel size 176x166 must match the background region in the texture, since the background
		// blit uses these as width and height.
		this.f_97726_ = 176;
		this.f_97727_ = 166;
	}

	@Override
	public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTicks) {
		// Background first, then the container contents, then tooltips last so they draw on top of
		// slots.
		this.m_280273_(gui);
		super.m_88315_(gui, mouseX, mouseY, partialTicks);
		this.m_280072_(gui, mouseX, mouseY);
	}

	@Override
	protected void m_7286_(GuiGraphics gui, float partialTicks, int mouseX, int mouseY) {
		// Draw main background
		gui.m_280163_(TEXTURE, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_, 176, 182);

		// Draw progress arrow
		int progress = this.f_97732_.getScaledArrowProgress();
		// Width zero would draw nothing, so the blit is skipped; the arrow grows left to right
		// with progress pixels, e.g. 8 shows half of a 16-wide arrow.
		if (progress > 0) {
			gui.m_280163_(TEXTURE, this.f_97735_ + 70, this.f_97736_ + 33, // Position in GUI
					ARROW_U, ARROW_V, progress, 16,  // Progress width
					176, 182); // Texture size
		}
	}
}
