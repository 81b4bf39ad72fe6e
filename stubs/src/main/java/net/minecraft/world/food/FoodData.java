// Plain stand-in for net.minecraft.world.food.FoodData, written for this project.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;
    private float exhaustionLevel;

    /** eat: adds food, and saturation of food times modifier times two, capped by the food level. */
    public void m_38707_(int food, float saturationModifier) {
        foodLevel = Math.min(food + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + food * saturationModifier * 2.0f, foodLevel);
    }

    /** addExhaustion: every 4 points of exhaustion take one point of saturation, then of food. */
    public void m_38703_(float exhaustion) {
        exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0f);
        while (exhaustionLevel > 4.0f) {
            exhaustionLevel -= 4.0f;
            if (saturationLevel > 0.0f) {
                saturationLevel = Math.max(saturationLevel - 1.0f, 0.0f);
            } else {
                foodLevel = Math.max(foodLevel - 1, 0);
            }
        }
    }

    /** getFoodLevel */
    public int m_38702_() {
        return foodLevel;
    }

    /** setFoodLevel */
    public void m_38705_(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    /** setSaturation */
    public void m_38717_(float saturationLevel) {
        this.saturationLevel = saturationLevel;
    }
}
