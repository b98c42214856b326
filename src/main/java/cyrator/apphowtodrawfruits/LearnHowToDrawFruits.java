package cyrator.apphowtodrawfruits;

import java.util.ArrayList;

/**
 * One fruit of the remote JSON with its drawing steps. Lists of it are saved with Gson, so the
 * steps list is a field that is always written and never null; its name is the key of the steps
 * in the saved JSON.
 */
public class LearnHowToDrawFruits {

    private int id;
    private String name;
    private String image;
    private boolean favorite;
    private ArrayList<ItemHowToDrawFruits> craftsFromPlasticine = new ArrayList<>();

    public LearnHowToDrawFruits(int id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public ArrayList<ItemHowToDrawFruits> getItemHowToDrawFruits() {
        return craftsFromPlasticine;
    }

    public ItemHowToDrawFruits getItemHowToDrawFruits(int index) {
        return craftsFromPlasticine.get(index);
    }

    public void setItemHowToDrawFruits(ArrayList<ItemHowToDrawFruits> itemHowToDrawFruits) {
        craftsFromPlasticine = itemHowToDrawFruits;
    }

    public void addItemHowToDrawFruits(ItemHowToDrawFruits itemHowToDrawFruits) {
        craftsFromPlasticine.add(itemHowToDrawFruits);
    }
}
