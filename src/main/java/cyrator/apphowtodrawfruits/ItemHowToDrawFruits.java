package cyrator.apphowtodrawfruits;

/**
 * One drawing step: its image and help text.
 */
public class ItemHowToDrawFruits {

    private int id;
    private String image;
    private String content;

    public ItemHowToDrawFruits(int id, String image, String content) {
        this.id = id;
        this.image = image;
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public String getContent() {
        return content;
    }

    /**
     * Takes over the image and text of the same step from a fresh load.
     */
    public void copy(ItemHowToDrawFruits itemHowToDrawFruits) {
        image = itemHowToDrawFruits.image;
        content = itemHowToDrawFruits.content;
    }

    /**
     * Steps are the same step when they stand at the same position, whatever their image or text,
     * so the merge in MainActivity finds a saved step again after the server changed it.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemHowToDrawFruits && ((ItemHowToDrawFruits) obj).id == id;
    }
}
