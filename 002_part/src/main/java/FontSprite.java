/*
 * Wraps a MIDP Image for drawing: one constructor decodes bytes into a whole image, the other
 * shares an existing sprite's image and records a source rectangle in it, with offsets and
 * transform starting at zero. Both draw methods add offsetX and offsetY; a whole image with no
 * transform goes through drawImage, anything else through drawRegion with the stored transform.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontSprite
{
    private Image image;
    private boolean isSubImage = false;
    public int regionX;
    public int regionY;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    private int transform = 0;

    public FontSprite(byte[] data)
    {
        this.image = Image.createImage(data, 0, data.length);
        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
        this.isSubImage = false;
    }

    public FontSprite(FontSprite source, int regionX, int regionY, int width, int height)
    {
        this.width = width;
        this.height = height;
        this.image = source.image;
        this.regionX = regionX;
        this.regionY = regionY;
        this.isSubImage = true;
    }

    /**
     * The lowest set bit among the five checked wins, so flag 3 takes the value for bit 0x1; the
     * results are MIDP Sprite transform constants, and a nonzero flag with none of these bits
     * leaves the transform unchanged.
     */
    public final void setTransform(int transformFlag)
    {
        if (transformFlag == 0)
        {
            this.transform = 0;
        }
        else if ((transformFlag & 0x1) != 0)
        {
            this.transform = 2;
        }
        else if ((transformFlag & 0x2) != 0)
        {
            this.transform = 1;
        }
        else if ((transformFlag & 0x4) != 0)
        {
            this.transform = 5;
        }
        else if ((transformFlag & 0x8) != 0)
        {
            this.transform = 3;
        }
        else if ((transformFlag & 0x10) != 0)
        {
            this.transform = 6;
        }
    }

    public final void draw(Graphics graphics, int x, int y)
    {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        drawWithAnchor(graphics, x, y, 20);
    }

    public final void drawWithAnchor(Graphics graphics, int x, int y, int anchor)
    {
        int drawX = x + this.offsetX;
        int drawY = y + this.offsetY;

        if (!this.isSubImage && this.transform == 0)
        {
            graphics.drawImage(this.image, drawX, drawY, anchor);
        }
        else
        {
            graphics.drawRegion(this.image, this.regionX, this.regionY, this.width, this.height, this.transform, drawX, drawY, anchor);
        }
    }

    public final void drawRegionAt(Graphics graphics, int srcX, int srcY, int srcWidth, int srcHeight, int x, int y, int anchor)
    {
        int dstX = x + this.offsetX;
        int dstY = y + this.offsetY;
        graphics.drawRegion(this.image, srcX, srcY, srcWidth, srcHeight, this.transform, dstX, dstY, anchor);
    }
}
